/*
 * Builds an Environment for a VM from a list of property sets. For each well-known prefix, and for
 * every other numerically indexed prefix it finds, it collects the values whose qualifiers fit the
 * current OS family and the VM's architecture and name. Property sets are read in list order, and
 * within a set values follow their numeric index, with repeated values dropped. Java options then
 * pass through a filter that keeps one setting each for maximum heap, initial heap, thread stack
 * and maximum permanent generation size, choosing the largest.
 */
package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.templates.VmProperties;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmArchitecture;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandardEnvironmentFactory implements EnvironmentFactory {

    private static final long KIBI = 1024L;
    private static final long MEGA = 1024L * KIBI;
    private static final long GIGA = 1024L * MEGA;

    /**
     * Each pattern captures the number and the unit letter, and getSize turns them into bytes so
     * settings written in different units can be compared.
     */
    private static final List<Pattern> FILTERED_JAVA_OPTS = Arrays.asList(
        Pattern.compile("-Xmx([0-9]*)([kKmMgG])"), 
        Pattern.compile("-Xms([0-9]*)([kKmMgG])"), 
        Pattern.compile("-Xss([0-9]*)([kKmMgG])"), 
        Pattern.compile("-XX:MaxPermSize=([0-9]*)([kKmMgG])"));
    
    public StandardEnvironmentFactory() {
        
    }

    /**
     * {@inheritDoc}
     */
    public Environment createEnvironment(VmProperties vmProperties, List<Properties> environmentProperties) {
        VmArchitecture vmArchitecture = vmProperties.getArch();
        VmName vmName = vmProperties.getName();
        List<String> javaAgents = getPropertyValues(PREFIX_JAVA_AGENT, environmentProperties, vmArchitecture, vmName);
        List<String> agentPaths = getPropertyValues(PREFIX_AGENT_PATH, environmentProperties, vmArchitecture, vmName);
        List<String> classPathEntries = getPropertyValues(PREFIX_CLASS_PATH, environmentProperties, vmArchitecture, vmName);
        List<String> javaLibraryPathEntries = getPropertyValues(PREFIX_JAVA_LIBRARY_PATH, environmentProperties, vmArchitecture, vmName);
        // Filtering runs on the merged, de-duplicated list from all property sets, so a larger
        // setting in a later set wins over a smaller one in an earlier set.
        List<String> javaOpts = filterJavaOpts(getPropertyValues(PREFIX_JAVA_OPT, environmentProperties, vmArchitecture, vmName));
        Map<String, List<String>> listsOfOtherProperties = new LinkedHashMap<String, List<String>>();
        // Other prefixes keep the order they were first seen, because both the prefix set and this
        // map preserve insertion order.
        for (String prefix: getOtherPropertyPrefixes(environmentProperties)) {
            listsOfOtherProperties.put(prefix, getPropertyValues(prefix, environmentProperties, vmArchitecture, vmName));
        }
        return new Environment(vmProperties.getHome(), javaAgents, agentPaths, classPathEntries, javaLibraryPathEntries, javaOpts, listsOfOtherProperties);
    }

    private List<String> getPropertyValues(String prefix, List<Properties> propertiesList, VmArchitecture vmArchitecture, VmName vmName) {
        // Values from earlier property sets come first, and a value already collected is skipped,
        // so a value repeated under another index or in a later set appears once.
        List<String> values = new ArrayList<String>();
        for (Properties properties: propertiesList) {
            SortedSet<String> propertyNames = PropertiesUtils.getMatchingNumericallySuffixedPropertyNames(prefix, OsFamily.current(), vmArchitecture, vmName,
                properties);
            for (String propertyName : propertyNames) {
                String propertyValue = properties.getProperty(propertyName);
                if (!values.contains(propertyValue)) {
                    values.add(propertyValue);
                }
            }
        }
        return values;
    }
    
    private boolean isOtherProperty(String propertyKey) {
        // A key counts as other unless it starts with a known prefix plus its dot: java.opt.1 is
        // known, foo.bar.1 is other.
        boolean isKnownProperty = false;
        for (String knownPrefix : KNOWN_PREFIXES) {
            if (propertyKey.startsWith(knownPrefix)) {
                isKnownProperty = true;
            }
        }
        return !isKnownProperty;
    }
    
    private Collection<String> getOtherPropertyPrefixes(List<Properties> propertiesList) {
        Collection<String> otherPrefixes = new LinkedHashSet<String>();
        for (Properties properties: propertiesList) {
            for (Map.Entry<Object, Object> propertyEntry : properties.entrySet()) {
                String propertyKey = propertyEntry.getKey().toString();
                // Only a last segment of exactly one digit qualifies, so foo.bar.3 yields the
                // prefix foo.bar, while foo.bar.12 adds nothing here.
                if (isOtherProperty(propertyKey) && propertyKey.contains(".") && propertyKey.substring(propertyKey.lastIndexOf('.') + 1).matches("\\d")) {
                    otherPrefixes.add(propertyKey.substring(0, propertyKey.lastIndexOf('.')));
                }
            }
        }
        return otherPrefixes;
    }

    private List<String> filterJavaOpts(List<String> javaOpts) {
        for (Pattern filteredJavaOpt: FILTERED_JAVA_OPTS) {
            // Each pattern is handled on its own, and its matches are grouped by size in bytes.
            Map<Long, List<String>> matches = new HashMap<Long, List<String>>();
    
            for (String javaOpt: javaOpts) {
                Matcher matcher = filteredJavaOpt.matcher(javaOpt);
                if (matcher.find()) {
                    Long size = getSize(matcher);
                    List<String> javaOptsForSize = matches.get(size);
                    if (javaOptsForSize == null) {
                        javaOptsForSize = new ArrayList<String>();
                        matches.put(size, javaOptsForSize);
                    }
                    javaOptsForSize.add(javaOpt);
                }
            }
            if (!matches.isEmpty()) {
                // For -Xmx512m and -Xmx1g the sizes are 536870912 and 1073741824. The first entry
                // of the 1g group leaves the group so it survives, and every option still in any
                // group is removed from javaOpts in place.
                List<String> largestSize = matches.get(Collections.max(matches.keySet()));
                largestSize.remove(0); // keep one option of the largest size; all remaining matches are removed
                for (List<String> matchList: matches.values()) {
                    for (String match: matchList) {
                        javaOpts.remove(match);
                    }
                }
            }
        }
        return javaOpts;
    }

    private Long getSize(Matcher matcher) {
        // The pattern allows zero digits, and then parseLong throws NumberFormatException on the
        // empty string. The captured unit is always k, m or g in either case, so exactly one
        // branch applies.
        long size = Long.parseLong(matcher.group(1));
        String suffix = matcher.group(2);
        if ("K".equalsIgnoreCase(suffix)) {
            size = size * KIBI;
        } else if ("M".equalsIgnoreCase(suffix)) {
            size = size * MEGA;
        } else if ("G".equalsIgnoreCase(suffix)) {
            size = size * GIGA;
        }
        return size;
    }

    static final String PREFIX_CLASS_PATH = "class.path";

    static final String PREFIX_JAVA_LIBRARY_PATH = "java.library.path";

    static final String PREFIX_JAVA_AGENT = "java.agent";

    static final String PREFIX_AGENT_PATH = "agent.path";

    static final String PREFIX_JAVA_OPT = "java.opt";

    /**
     * Each known prefix ends with a dot so that isOtherProperty compares whole segments;
     * java.optimize.1, for example, is not taken as a java.opt key.
     */
    static final List<String> KNOWN_PREFIXES = new ArrayList<String>();
    
    static {
        KNOWN_PREFIXES.add("agent.path.");
        KNOWN_PREFIXES.add("class.path.");
        KNOWN_PREFIXES.add("java.agent.");
        KNOWN_PREFIXES.add("java.library.path.");
        KNOWN_PREFIXES.add("java.opt.");
    }
}
