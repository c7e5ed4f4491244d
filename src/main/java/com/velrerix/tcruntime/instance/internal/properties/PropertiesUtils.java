package com.velrerix.tcruntime.instance.internal.properties;

import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;
import com.velrerix.tcruntime.instance.internal.util.StringUtils;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmArchitecture;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmName;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * 
 * Static utility methods for creating and manipulating {@code Properties} objects.
 * 
 */
public final class PropertiesUtils {

    // no smaller than 1
    public static final Pattern PROPERTY_PATTERN_TEMPLATE = Pattern.compile("template\\.([1-9][0-9]*)");

    /**
     * Unlike template.N, the bracket index may be 0 and may have leading zeros.
     */
    public static final Pattern PROPERTY_PATTERN_TEMPLATES = Pattern.compile("instance\\.templates\\[([0-9][0-9]*)]");

    // no smaller than 1
    public static final Pattern PROPERTY_PATTERN_PROPERTY = Pattern.compile("property\\.([1-9][0-9]*)");

    public static final Pattern PROPERTY_PATTERN_PROPERTIES = Pattern.compile("instance\\.properties\\[([0-9][0-9]*)]");

    // no smaller than 1
    public static final Pattern PROPERTY_PATTERN_APPLICATION = Pattern.compile("application\\.([1-9][0-9]*)");

    public static final Pattern PROPERTY_PATTERN_APPLICATIONS = Pattern
        .compile("instance\\.applications\\[([0-9][0-9]*)]");

    private PropertiesUtils() {
    }

    /**
     * Returns a collection of <em>Properties</em>. Like {@link #getDefaultProperties()}, this includes default
     * properties. In addition it also includes the VM properties specified in the parameter
     * 
     * @return a collection of <em>Properties</em>. This will include default properties for various system
     *         configuration settings as well as the VM properties passed as parameters.
     */
    public static Properties getDefaultProperties(VmArchitecture vmArchitecture, VmName vmName) {
        // Starts from the default properties, then adds vm.arch and vm.name from the given values.
        Properties properties = PropertiesUtils.getDefaultProperties();
        properties.put("vm.arch", vmArchitecture.toString());
        properties.put("vm.name", vmName.toString());
        return properties;
    }

    /**
     * Returns a collection of default properties. These properties include the installation directory, the runtimes
     * directory and the operating system family.
     * 
     * @return the <em>Properties</em> object with default properties set.
     */
    public static Properties getDefaultProperties() {
        Properties properties = new Properties();
        TcServerConfigurationProperties tcServerConfigurationProperties = new TcServerConfigurationProperties();

        // Set the OS family for property
        if (OsFamily.current() == OsFamily.WINDOWS) {
            properties.put("os.family", "windows");
        } else {
            // if not windows assume unix
            properties.put("os.family", "unix");
        }

        // The configured value must not be null, since Properties, being a Hashtable, rejects null
        // values with a NullPointerException.
        properties
            .put("runtimes.directory", tcServerConfigurationProperties.getProperty("runtimes.directory"));
        properties.put("installation.directory", DirectoryUtils.getInstallationDirectory().getAbsolutePath());
        return properties;
    }

    /**
     * Loads the properties contained in the specified file.
     * 
     * @param propertiesFile
     * @return the <em>Properties</em> object that contains the properties contained in the specified file.
     */
    public static Properties loadProperties(File propertiesFile) throws IOException {
        Properties properties = new Properties();

        // A null, missing or non-regular file yields an empty Properties rather than an error.
        if (propertiesFile == null || !propertiesFile.isFile()) {
            // do nothing
        } else {
            InputStream in = null;

            try {
                in = new FileInputStream(propertiesFile);
                // Properties.load(InputStream) reads the bytes as ISO-8859-1 and handles escapes,
                // comments and line continuations.
                properties.load(in);
            } finally {
                IoUtils.closeQuietly(in);
            }
        }

        return properties;
    }

    /**
     * Reads a UTF-8 file line by line, splitting each line at its first '='. For example, "a =
     * b=c" gives key "a" and value "b=c". Lines without '=' are skipped, no escapes are handled,
     * and a later duplicate key replaces the earlier one.
     */
    public static Properties readProperties(File propertiesFile) throws IOException {
        Properties properties = new Properties();
        BufferedReader bufferedReader = null;
        try {

            DataInputStream dataInputStream = new DataInputStream(new FileInputStream(propertiesFile));
            bufferedReader = new BufferedReader(new InputStreamReader(dataInputStream, "UTF-8"));

            String eachLine = null;
            String[] keyAndValue = null;

            while ((eachLine = bufferedReader.readLine()) != null) {
                keyAndValue = eachLine.split("=", 2);
                if (keyAndValue.length > 1) {
                    properties.put(keyAndValue[0].trim(), keyAndValue[1].trim());
                }
            }
        } finally {
            IoUtils.closeQuietly(bufferedReader);
        }
        return properties;

    }

    /**
     * Returns all of the properties keys as a <em>Set</em> of <em>String</em>.
     * 
     * @param properties the Properties for which to return a key set.
     * @return all of the property keys as a <em>Set</em> of <em>String</em>.
     */
    public static Set<String> getKeys(Properties properties) {
        Set<String> propertyKeys = new HashSet<String>();

        Iterator<Object> keys = properties.keySet().iterator();
        while (keys.hasNext()) {
            // Every key must be a String; any other key throws ClassCastException.
            propertyKeys.add((String) keys.next());
        }

        return propertyKeys;
    }

    /**
     * Loads the properties contained in the specified file, applying the given origin to its placeholders.
     * 
     * @param propertiesFile
     * @return the <em>Properties</em> object that contains the properties contained in the specified file.
     */
    public static Properties loadProperties(File propertiesFile, PropertyPlaceholderOriginApplier originApplier,
        String origin) throws IOException {
        Properties properties = new Properties();

        if (propertiesFile == null || !propertiesFile.isFile()) {
            // do nothing
        } else {
            // The origin is applied to the raw file text before that text is parsed as properties.
            String contentsWithOrigin = originApplier.applyOriginToPlaceholders(
                FileUtils.readFile(propertiesFile), origin);

            InputStream in = null;

            try {
                in = new ByteArrayInputStream(contentsWithOrigin.getBytes("UTF-8"));
                properties.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                IoUtils.closeQuietly(in);
            }
        }

        return properties;
    }

    /**
     * Returns the values whose keys match the pattern, ordered by the number in group 1 rather
     * than by key text. For example, keys property.10 and property.2 give the value of 2, then the
     * value of 10. Gaps are closed up. Indexes that parse to the same number, such as [1] and [01]
     * in the bracket patterns, keep only one value. An index beyond int range throws
     * NumberFormatException.
     */
    public static List<String> getMatchingProperties(Properties properties, Pattern pattern) {
        Set<Object> keySet = properties.keySet();
        // using a sorted map for easier sorted value retrieval and to preserve
        // order
        Map<Integer, String> orderedProperties = new TreeMap<Integer, String>();
        for (Object keyObject : keySet) {
            // populate the ordered properties list
            String key = (String) keyObject;
            Matcher matcher = pattern.matcher(key);
            if (matcher.matches()) {
                Integer keyInt = Integer.valueOf(matcher.group(1));
                orderedProperties.put(keyInt, properties.getProperty(key));
            }
        }
        return new ArrayList<String>(orderedProperties.values());
    }

    /**
     * Returns one entry per key matching the wildcard pattern, with that key's values joined by
     * commas, in the configuration's key order.
     */
    public static List<String> findProperties(PropertiesConfiguration properties, String pattern) {
        List<String> matches = new ArrayList<String>();
        Iterator<String> it = properties.getKeys();
        while (it.hasNext()) {
            String key = it.next();
            if (StringUtils.matchWildcard(key, pattern)) {
                String[] matchedValues = properties.getStringArray(key);
                matches.add(StringUtils.makeList(Arrays.asList(matchedValues), ","));
            }
        }
        
        return matches;
    }
}
