package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.environment.Environment;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentFactory;
import com.velrerix.tcruntime.instance.internal.templates.VmProperties;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmArchitecture;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Looks for system property values in a list of file properties and
 * creates an environment object
 */
public abstract class AbstractRetrieverEnvironmentFactory implements EnvironmentFactory {
    
    // Option prefixes stripped from property values before they are split
    private static final Set<String> FILTER_LIST = new HashSet<String>();
    static {
        // replaceAll treats each filter as a regex, so the '.' in "-Djava.library.path=" matches
        // any character. Matches are removed anywhere in the value, not only at its start.
        FILTER_LIST.add("-agentpath:");
        FILTER_LIST.add("-javaagent:");
        FILTER_LIST.add("-Djava.library.path=");
    }
    
    /**
     * Builds the environment from the VM properties and the property files in list order.
     */
    public abstract Environment createEnvironment(VmProperties vmProperties, List<Properties> props);
    
    /**
     * Looks up the property with the given key in each of the given properties and
     * collects the values. Each value has the filtered option prefixes and quotes
     * removed and is split on the platform's delimiters. For example, with
     * 
     * -------- group1.prop -------
     * key1 = value1a,value1b
     * -------- group2.prop -------
     * key2 = value2a
     * ---------------------------
     * 
     * getPropertyValues("key1", ...) would produce a list containing values [value1a, value1b]
     * 
     */
    protected List<String> getPropertyValues(String key, List<Properties> fileProperties, VmArchitecture vmArch, VmName vmType) {
        List<String> retVal = new ArrayList<String>();
        // Values from all files are appended in the order the files are listed.
        for (Properties properties : fileProperties) {
            String propValue = properties.getProperty(key);
            if (propValue != null) {
                // Remove any filtering on the property.
                for (String filter : FILTER_LIST) {
                    propValue = propValue.replaceAll(filter, "");
                }
                // A value that is empty after quotes and filtered prefixes are removed adds
                // nothing.
                propValue = propValue.replaceAll("\"", "").trim();
                if (propValue.equals("")) {
                    continue;
                }
                // Parse this line. *nix and windows platforms have different delimiters
                // in the file.
                String[] values = propValue.split(OsFamily.current().equals(OsFamily.UNIX) ? "[ ,:;]+" : "[ ,;]+");
                                
                for (String value : values) {
                    retVal.add(value.trim());
                }
            }
        }
        return retVal;        
    }
    
}
