/*
 * Builds the settings for creating an instance from a flat Properties object, in which each
 * setting may be given under a plain key such as "force" or under an "instance."-prefixed key such
 * as "instance.force". Static helpers each read one setting and feed it to the superclass
 * constructor, so all reading and checking happens during construction. For most settings the
 * prefixed key wins over the plain one, but the required instance name checks every plain key
 * before any prefixed one. Repeated "KEY=VALUE" entries are split at their first '=' and malformed
 * ones raise UsageException.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesUtils;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;
import com.velrerix.tcruntime.instance.internal.versions.VersionFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * An {@link AbstractCreateContext} implementation that delegates access to a {@link Properties} object.
 */
final class PropertiesCreateContext extends AbstractCreateContext {

    /**
     * Entries are split at the first occurrence only, so "a=b=c" gives key "a" and value "b=c".
     */
    private static final char PROPERTY_SEPARATOR = '=';

    /**
     * Prepended with a dot to every key name to form the prefixed alternative, for example
     * "instance.layout".
     */
    private static final String YAML_PREFIX = "instance";

    private static final String PROPERTY_INSTANCE_NAME_1 = "name";

    private static final String PROPERTY_INSTANCE_NAME_2 = "instance-name";

    private static final String PROPERTY_FORCE = "force";

    private static final String PROPERTY_INSTANCE_DIRECTORY = "instances-directory";

    private static final String PROPERTY_INTERACTIVE = "interactive";

    private static final String PROPERTY_JAVA_HOME = "java-home";

    private static final String PROPERTY_LAYOUT = "layout";

    private static final String PROPERTY_RUNTIMES_DIRECTORY = "runtimes-directory";

    private static final String PROPERTY_TEMPLATES_DIRECTORY = "templates-directory";

    private static final String PROPERTY_VERSION = "version";

    /**
     * Matches keys such as "properties-file.1" or "properties-file.12"; the number must be
     * positive with no leading zero, so "properties-file.0" and "properties-file.01" do not fit.
     */
    private static final Pattern PROPERTY_PATTERN_PROPERTIES_FILE = Pattern.compile("properties-file\\.([1-9][0-9]*)");

    /**
     * Creates a new {@link PropertiesCreateContext}.
     *
     * @param properties
     *            the {@link Properties} from which the context is created
     * @param runAfterCreate
     *            indicates if the server should be started once if has been created
     * @throws UsageException
     *             no required property was found in the provided properties
     */
    public PropertiesCreateContext(Properties properties, boolean runAfterCreate) throws UsageException {
        // Java evaluates these arguments left to right, so a missing name is reported before a
        // malformed property entry, a bad version or a malformed deploy entry.
        super(getInstanceName(properties), getForce(properties), getInstanceDirectory(properties),
            getInteractive(properties), getJavaHome(properties), getLayout(properties),
            getPropertiesFiles(properties), getProperties(properties), getTemplates(properties),
            getVersion(properties), getRuntimesDirectory(properties), getTemplatesDirectory(properties),
            runAfterCreate, getDeploys(properties));
    }

    private static File getRuntimesDirectory(Properties properties) {
        return getFileProperty(properties, PROPERTY_RUNTIMES_DIRECTORY);
    }

    private static File getTemplatesDirectory(Properties properties) {
        return getFileProperty(properties, PROPERTY_TEMPLATES_DIRECTORY);
    }

    /**
     * Both spellings of the name key are accepted, and their list order sets their precedence.
     */
    private static String getInstanceName(Properties properties) throws UsageException {
        List<String> nameProperties = new ArrayList<String>();
        nameProperties.add(PROPERTY_INSTANCE_NAME_1);
        nameProperties.add(PROPERTY_INSTANCE_NAME_2);
        return getRequiredProperty(properties, nameProperties);
    }

    private static boolean getForce(Properties properties) {
        // The prefixed key wins; without either key the default "false" applies, and any text
        // other than a case-insensitive "true" also yields false.
        return Boolean.parseBoolean(properties.getProperty(String.format("%s.%s", YAML_PREFIX, PROPERTY_FORCE),
            properties.getProperty(PROPERTY_FORCE, Boolean.toString(false))));
    }

    /**
     * Uses the "instances-directory" keys first and otherwise the global "instances.directory"
     * setting; with neither present the result is null.
     */
    private static File getInstanceDirectory(Properties properties) {
        File instancesDirectory = getFileProperty(properties, PROPERTY_INSTANCE_DIRECTORY);
        if (instancesDirectory == null) {
            String instanceDirectoryName = AbstractContextFactory.TC_SERVER_CONFIGURATION_PROPERTIES.getProperty("instances.directory");
            if (instanceDirectoryName != null) {
                return new File(instanceDirectoryName);
            }
        }
        return instancesDirectory;
    }

    private static boolean getInteractive(Properties properties) {
        return Boolean.parseBoolean(properties.getProperty(String.format("%s.%s", YAML_PREFIX, PROPERTY_INTERACTIVE),
            properties.getProperty(PROPERTY_INTERACTIVE, Boolean.toString(false))));
    }

    private static File getJavaHome(Properties properties) {
        return getFileProperty(properties, PROPERTY_JAVA_HOME);
    }

    /**
     * Unlike the boolean settings there is no default, so an absent layout stays null.
     */
    private static String getLayout(Properties properties) {
        return properties.getProperty(String.format("%s.%s", YAML_PREFIX, PROPERTY_LAYOUT),
            properties.getProperty(PROPERTY_LAYOUT));
    }

    /**
     * Each matched value becomes a File in the order the utility returns it; no check is made that
     * the file exists.
     */
    private static List<File> getPropertiesFiles(Properties properties) {

        List<String> propertiesFiles = PropertiesUtils.getMatchingProperties(properties, PROPERTY_PATTERN_PROPERTIES_FILE);

        List<File> files = new ArrayList<File>();
        for (String propertiesFile : propertiesFiles) {
            files.add(new File(propertiesFile));
        }
        return files;
    }

    /**
     * The map is keyed by the text after '=' and holds the text before it, so "a=b" stores key "b"
     * with value "a"; entries sharing that key overwrite earlier ones, and plural-pattern entries,
     * read second, win over singular ones.
     */
    private static Map<String, String> getDeploys(Properties properties) throws UsageException {
        List<String> propertyProperties = PropertiesUtils.getMatchingProperties(properties,
            PropertiesUtils.PROPERTY_PATTERN_APPLICATION);

        Map<String, String> deployMap = new HashMap<String, String>();
        for (String propertyProperty : propertyProperties) {
            int index = propertyProperty.indexOf(PROPERTY_SEPARATOR);
            // An index of -1 means no '=' at all and 0 means an empty left side; both are
            // rejected.
            if (index <= 0) {
                throw new UsageException("Property '" + propertyProperty
                        + "' does not satisfy the required property format of 'KEY=VALUE'");
            }
            deployMap.put(propertyProperty.substring(index + 1), propertyProperty.substring(0, index));
        }

        propertyProperties = PropertiesUtils.getMatchingProperties(properties,
            PropertiesUtils.PROPERTY_PATTERN_APPLICATIONS);

        for (String propertyProperty : propertyProperties) {
            int index = propertyProperty.indexOf(PROPERTY_SEPARATOR);
            if (index <= 0) {
                throw new UsageException("Property '" + propertyProperty
                        + "' does not satisfy the required property format of 'KEY=VALUE'");
            }
            deployMap.put(propertyProperty.substring(index + 1), propertyProperty.substring(0, index));
        }

        return deployMap;
    }

    /**
     * Gathers configuration entries into a new Properties object keyed by the text before '=';
     * plural-pattern entries are applied after singular ones, so on a duplicate key the later
     * value wins.
     */
    private static Properties getProperties(Properties properties) throws UsageException {
        List<String> propertyProperties = PropertiesUtils.getMatchingProperties(properties,
            PropertiesUtils.PROPERTY_PATTERN_PROPERTY);

        Properties configurationProperties = new Properties();
        for (String propertyProperty : propertyProperties) {
            int index = propertyProperty.indexOf(PROPERTY_SEPARATOR);
            if (index <= 0) {
                throw new UsageException("Property '" + propertyProperty
                        + "' does not satisfy the required property format of 'KEY=VALUE'");
            }
            configurationProperties.setProperty(propertyProperty.substring(0, index), propertyProperty
                    .substring(index + 1));
        }

        propertyProperties = PropertiesUtils.getMatchingProperties(properties,
            PropertiesUtils.PROPERTY_PATTERN_PROPERTIES);

        for (String propertyProperty : propertyProperties) {
            int index = propertyProperty.indexOf(PROPERTY_SEPARATOR);
            if (index <= 0) {
                throw new UsageException("Property '" + propertyProperty
                        + "' does not satisfy the required property format of 'KEY=VALUE'");
            }
            configurationProperties.setProperty(propertyProperty.substring(0, index), propertyProperty
                    .substring(index + 1));
        }

        return configurationProperties;
    }

    /**
     * Singular-pattern matches come first in the result, followed by plural-pattern matches.
     */
    private static List<String> getTemplates(Properties properties) {
        List<String> templates = PropertiesUtils.getMatchingProperties(properties,
            PropertiesUtils.PROPERTY_PATTERN_TEMPLATE);
        templates.addAll(PropertiesUtils.getMatchingProperties(properties, PropertiesUtils.PROPERTY_PATTERN_TEMPLATES));
        return templates;
    }

    private static Version getVersion(Properties properties) throws UsageException {
        String version = properties.getProperty(PROPERTY_VERSION);
        // The prefixed key overrides the plain one; when neither is set no version is returned.
        version = properties.getProperty(String.format("%s.%s", YAML_PREFIX, PROPERTY_VERSION), version);
        if (version == null) {
            return null;
        }
        try {
            return VersionFactory.makeVersion(version);
        }
        catch (VersionException e) {
            // Parse failures are reported as usage errors carrying the same message.
            throw new UsageException(e.getMessage());
        }
    }

    /**
     * Shared by every directory and java-home setting: the prefixed key wins, and null is returned
     * when neither key is set.
     */
    private static File getFileProperty(Properties properties, String propertyName) {
        String fileProperty = properties.getProperty(propertyName);
        fileProperty = properties.getProperty(String.format("%s.%s", YAML_PREFIX, propertyName), fileProperty);
        if (fileProperty != null) {
            return new File(fileProperty);
        }
        return null;
    }

    /**
     * Checks every plain name in list order before any prefixed name, so "name" beats
     * "instance-name", which beats "instance.name".
     */
    private static String getRequiredProperty(Properties properties, List<String> propertyNames)
            throws UsageException {
        for (String propertyName : propertyNames) {
            String property = properties.getProperty(propertyName);
            if (property != null) {
                return property;
            }
        }

        for (String propertyName : propertyNames) {
            String property = properties.getProperty(String.format("%s.%s", YAML_PREFIX, propertyName));
            if (property != null) {
                return property;
            }
        }

        // The list's own text form is used, giving a message like "[name, instance-name]
        // required".
        throw new UsageException(String.format("%s required", propertyNames));
    }
}
