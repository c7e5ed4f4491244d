/*
 * Merges the keys of a properties fragment into a target properties file with Commons
 * Configuration, then saves the result over the target. If the target already exists, each
 * fragment key either overwrites a key of the same name, which prints an indented warning, or is
 * added along with its comment. If the target is missing, the fragment alone is saved as the new
 * target. Either way the save goes through PropertyFileIOFactory, so PropertiesFileWriter writes
 * the lines.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class PropertiesConfigurationFragmentApplicator
{

    public static void applyFragmentToTargetFile(File fragmentFile, File targetFile,
        IndentingPrintStream out) throws FileNotFoundException, IOException, ConfigurationException
    {
        PropertiesConfiguration targetProperties;

        if (targetFile.isFile())
        {
            targetProperties = new PropertiesConfiguration(targetFile);

            PropertiesConfiguration fragmentProperties = new PropertiesConfiguration(fragmentFile);

            Iterator<String> fragmentKeys = fragmentProperties.getKeys();
            while (fragmentKeys.hasNext())
            {
                String fragmentKey = fragmentKeys.next();
                // For an existing key the fragment value replaces the old one. The old comment is
                // kept unless the fragment has its own.
                if (targetProperties.containsKey(fragmentKey))
                {
                    targetProperties.setProperty(fragmentKey,
                        fragmentProperties.getProperty(fragmentKey));

                    if (fragmentProperties.getLayout().getComment(fragmentKey) != null)
                    {
                        targetProperties.getLayout().setComment(fragmentKey,
                            fragmentProperties.getLayout().getComment(fragmentKey));
                    }

                    out.indent();
                    out.println("WARNING: Duplicate key found: " + fragmentKey
                        + ", using value from " + fragmentFile.getName());
                    out.outdent();
                }
                else
                {
                    targetProperties.addProperty(fragmentKey,
                        fragmentProperties.getProperty(fragmentKey));

                    targetProperties.getLayout().setComment(fragmentKey,
                        fragmentProperties.getLayout().getComment(fragmentKey));
                }
            }
        }
        else
        {
            targetProperties = new PropertiesConfiguration(fragmentFile);
        }

        // Writes a key that has several values on one line rather than one line per value.
        targetProperties.getLayout().setForceSingleLine(true);
        targetProperties.setIOFactory(new PropertyFileIOFactory());

        targetProperties.save(targetFile);
    }

    public static class PropertyFileIOFactory extends PropertiesConfiguration.DefaultIOFactory
    {
        /**
         * Package-private, so only code in this package can construct the factory, even though the
         * class is public.
         */
        PropertyFileIOFactory()
        {
        }

        public PropertiesConfiguration.PropertiesWriter createPropertiesWriter(Writer out,
            char delimiter)
        {
            return new PropertiesFileWriter(out, delimiter);
        }
    }

}
