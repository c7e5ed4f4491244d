/*
 * Merges properties into .properties files with Commons Configuration, keeping layout comments.
 * applyFragmentToTargetFile copies every key of a fragment file into an existing target. It
 * overwrites keys already present, with a warning, and appends new ones with their comments. When
 * there is no target file, the fragment becomes the target. applyPropertyToTargetFile sets one
 * property, starting from an empty configuration if the file is absent. Both end in
 * saveProperties, which forces single-line output and installs the custom writer before saving.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.properties.Property;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class PropertiesConfigurationFragmentApplicator {

    public static void applyFragmentToTargetFile(File fragmentFile, File targetFile, IndentingPrintStream out)
        throws FileNotFoundException, IOException, ConfigurationException {

        PropertiesConfiguration targetProperties;

        // isFile is false both for a missing path and for a directory, and either case takes the
        // copy branch below.
        if (targetFile.isFile()) {
            targetProperties = new PropertiesConfiguration(targetFile);
            PropertiesConfiguration fragmentProperties = new PropertiesConfiguration(fragmentFile);
            Iterator<String> fragmentKeys = fragmentProperties.getKeys();
            while (fragmentKeys.hasNext()) {
                String fragmentKey = fragmentKeys.next();
                // For a duplicate key the fragment value replaces the target value, but the
                // target's comment is replaced only when the fragment has one of its own.
                if (targetProperties.containsKey(fragmentKey)) {
                    targetProperties.setProperty(fragmentKey, fragmentProperties.getProperty(fragmentKey));
                    if (fragmentProperties.getLayout().getComment(fragmentKey) != null) {
                        targetProperties.getLayout().setComment(fragmentKey,
                            fragmentProperties.getLayout().getComment(fragmentKey));
                    }
                    // The warning is printed one level deeper than the caller's output and the
                    // indent is restored right after.
                    out.indent();
                    out.println(new StringBuilder("WARNING: Duplicate key found: ").append(fragmentKey).append(
                        ", using value from ").append(fragmentFile.getName()).toString());
                    out.outdent();
                } else {
                    // New keys are appended to the target together with the fragment's comment for
                    // them.
                    targetProperties.addProperty(fragmentKey, fragmentProperties.getProperty(fragmentKey));
                    targetProperties.getLayout().setComment(fragmentKey,
                        fragmentProperties.getLayout().getComment(fragmentKey));
                }
            }

        } else {
            // With no target file, the whole fragment is loaded and later saved to the target
            // path, so the target becomes a reformatted copy of the fragment.
            targetProperties = new PropertiesConfiguration(fragmentFile);
        }

        saveProperties(targetProperties, targetFile);
    }

    public static void applyPropertyToTargetFile(Property property, File targetFile) throws ConfigurationException {
        PropertiesConfiguration targetProperties;

        if (targetFile.isFile()) {
            targetProperties = new PropertiesConfiguration(targetFile);
        } else {
            targetProperties = new PropertiesConfiguration();
        }

        String propertyName = property.getName();
        // An existing key keeps its current separator in the layout; only a newly added key gets
        // "=" set explicitly.
        if (targetProperties.containsKey(propertyName)) {
            targetProperties.setProperty(propertyName, property.getValue());
        } else {
            targetProperties.addProperty(propertyName, property.getValue());
            targetProperties.getLayout().setSeparator(propertyName, "=");
        }

        saveProperties(targetProperties, targetFile);
    }

    private static void saveProperties(PropertiesConfiguration targetProperties, File targetFile)
        throws ConfigurationException {
        // Forcing single-line output makes multi-valued properties save as one delimited line
        // instead of one line per value.
        targetProperties.getLayout().setForceSingleLine(true);
        // The IO factory must be installed before save so that the save writes through
        // PropertiesFileWriter.
        targetProperties.setIOFactory(new PropertyFileIOFactory());
        targetProperties.save(targetFile);
    }

    /**
     * Plugs PropertiesFileWriter into Commons Configuration; its constructor is package-private,
     * so only this package creates it.
     */
    public static class PropertyFileIOFactory extends PropertiesConfiguration.DefaultIOFactory {
        PropertyFileIOFactory() {
        }

        /**
         * The delimiter chosen by the configuration is passed through unchanged to the writer.
         */
        public PropertiesConfiguration.PropertiesWriter createPropertiesWriter(Writer out, char delimiter) {
            return new PropertiesFileWriter(out, delimiter);
        }
    }
}
