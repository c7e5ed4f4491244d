/*
 * Reads and writes an instance's configuration as a Java properties file under the instance
 * directory. load parses the file into a StandardInstanceConfiguration, taking the name from name
 * or else instance-name, plus java-home, the numbered template keys and version. save turns a
 * configuration back into properties and stores them, creating the conf directory first if needed.
 * Missing or empty values leave the matching field unset, and a bad version string or an
 * unresolvable Java home is skipped rather than failing the whole operation.
 */
package com.velrerix.tcruntime.instance.internal.instanceconfig;

import com.velrerix.tcruntime.instance.internal.properties.PropertiesUtils;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;
import com.velrerix.tcruntime.instance.internal.versions.VersionFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * Standard {@link InstanceConfigurationFactory}.
 */
public class StandardInstanceConfigurationFactory implements InstanceConfigurationFactory {

    /**
     * Resolved against the instance directory, so load and save both use its conf subdirectory.
     */
    private static final String INSTANCE_CONFIGURATION_FILE_NAME = "conf/instance-configuration.properties";

    private static final String INSTANCE_NAME_KEY = "name";

    /**
     * Read only as a fallback when name is absent or empty; save writes only the name key.
     */
    private static final String ALTERNATE_INSTANCE_NAME_KEY = "instance-name";

    private static final String JAVA_HOME_KEY = "java-home";

    private static final String INSTANCE_VERSION_KEY = "version";

    /**
     * save writes keys template.1, template.2 and so on, while load gathers templates through
     * PropertiesUtils.PROPERTY_PATTERN_TEMPLATE.
     */
    private static final String TEMPLATE_PROPERTY_PREFIX = "template";

    public InstanceConfiguration load(File instanceDirectory) throws InstanceConfigurationPropertiesException {
        return loadInstanceConfigurationPropertiesFile(instanceDirectory);
    }

    public InstanceConfiguration create() throws InstanceConfigurationPropertiesException {
        // Returns an empty configuration; the instance directory must be set before save, which
        // rejects a null one.
        return new StandardInstanceConfiguration();
    }

    public void save(InstanceConfiguration instanceConfiguration) throws InstanceConfigurationPropertiesException {

        OutputStream out = null;

        File instanceDirectory = instanceConfiguration.getInstanceDirectory();
        if (instanceDirectory == null) {
            throw new InstanceConfigurationPropertiesException("Instance directory can not be null");
        }

        try {
            File instanceConfigurationFile = new File(instanceDirectory, INSTANCE_CONFIGURATION_FILE_NAME);

            File instanceConfigurationFileParent = instanceConfigurationFile.getParentFile();
            if (!instanceConfigurationFileParent.exists()) {
                // A false result from mkdirs means the directory could not be created, so saving
                // stops before the file is opened.
                if (!instanceConfigurationFileParent.mkdirs()) {
                    throw new InstanceConfigurationPropertiesException(String.format(
                        "Unable to create directory: %s", instanceConfigurationFile.getParentFile()));
                }
            }

            // Opening the stream truncates any existing file, so each save rewrites the whole
            // configuration.
            out = new FileOutputStream(instanceConfigurationFile);

            // Properties.store writes the comment lines, then one key=value line per property; the
            // line order in the file is not guaranteed to follow template numbering.
            getProperties(instanceConfiguration).store(
                out,
                String.format("This file is automatically updated by tcserver.%n"
                    + "This file may be used to recreate an instance with the "
                    + "create-from-file tcserver command."));

        } catch (IOException e) {
            throw new InstanceConfigurationPropertiesException(String.format(
                "An exception occurred while saving instance configuration file: " + "%s", e.getMessage()));
        } finally {
            // Also reached with out still null when the failure came before the stream was opened.
            IoUtils.closeQuietly(out);
        }
    }

    private Properties getProperties(InstanceConfiguration instanceConfiguration) {

        Properties properties = new Properties();

        String name = instanceConfiguration.getName();
        if (name != null) {
            properties.setProperty(INSTANCE_NAME_KEY, name);
        }

        File javaHome = instanceConfiguration.getJavaHome();
        if (javaHome != null) {
            try {
                // The canonical path resolves relative parts; if it cannot be resolved, the
                // IOException is dropped and java-home is left out of the file.
                properties.setProperty(JAVA_HOME_KEY, javaHome.getCanonicalPath());
            } catch (IOException e) {
                // do nothing
            }
        }

        Version runtimeVersion = instanceConfiguration.getRuntimeVersion();
        if (runtimeVersion != null) {
            properties.setProperty(INSTANCE_VERSION_KEY, runtimeVersion.toString());
        }

        // Keys are numbered from 1, as load reads them, in the set's sorted order. For example,
        // templates {a, b} become template.1=a and template.2=b.
        int templateCounter = 1;
        for (String template : instanceConfiguration.getTemplates()) {
            properties.setProperty(String.format("%s.%s", TEMPLATE_PROPERTY_PREFIX, templateCounter), template);
            templateCounter++;
        }

        return properties;
    }

    private InstanceConfiguration loadInstanceConfigurationPropertiesFile(File instanceDirectory)
        throws InstanceConfigurationPropertiesException {

        Properties properties;
        try {
            // Any IOException from reading the file is wrapped, with the original kept as the
            // cause.
            properties = PropertiesUtils.loadProperties(new File(instanceDirectory, INSTANCE_CONFIGURATION_FILE_NAME));
        } catch (IOException e) {
            throw new InstanceConfigurationPropertiesException(e);
        }

        InstanceConfiguration instanceConfiguration = new StandardInstanceConfiguration();

        // If both keys are missing or empty, the name stays null.
        instanceConfiguration.setName(getPropertyValue(properties, INSTANCE_NAME_KEY, ALTERNATE_INSTANCE_NAME_KEY));

        // The given directory is stored, so a loaded configuration saves back to the same place.
        instanceConfiguration.setInstanceDirectory(instanceDirectory);

        String javaHome = getPropertyValue(properties, JAVA_HOME_KEY);
        if (javaHome != null) {
            instanceConfiguration.setJavaHome(new File(javaHome));
        }

        List<String> templates = PropertiesUtils.getMatchingProperties(properties, PropertiesUtils.PROPERTY_PATTERN_TEMPLATE);
        for (String template : templates) {
            // Goes through addTemplate, so an X-tomcat entry is dropped when X was added earlier
            // from this list.
            instanceConfiguration.addTemplate(template);
        }

        String runtimeVersion = getPropertyValue(properties, INSTANCE_VERSION_KEY);
        if (runtimeVersion != null) {
            try {
                // A string that VersionFactory rejects leaves the runtime version null; loading
                // continues after the stack trace is printed.
                instanceConfiguration.setRuntimeVersion(VersionFactory.makeVersion(runtimeVersion));
            } catch (VersionException e) {
                e.printStackTrace();
            }
        }

        return instanceConfiguration;
    }

    /**
     * Returns the first present, non-empty value among keys, or null. For example, "name=" with
     * "instance-name=foo" gives foo.
     */
    private String getPropertyValue(Properties properties, String... keys) {

        for (String key : keys) {
            String value = properties.getProperty(key);
            if ((value == null) || value.isEmpty()) {
                continue;
            }

            return value;
        }

        return null;
    }

}
