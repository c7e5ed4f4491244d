package com.velrerix.tcruntime.instance.internal.templates;

import java.io.Writer;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Writes the properties files that fragments change.
 */
public class PropertiesFileWriter extends PropertiesConfiguration.PropertiesWriter {

    public PropertiesFileWriter(Writer writer, char delimiter) {
        super(writer, delimiter);
    }
}
