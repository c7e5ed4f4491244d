package com.velrerix.tcruntime.instance.internal.templates;

import java.io.Writer;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Writer of properties files, as the stock writer.
 */
class PropertiesFileWriter extends PropertiesConfiguration.PropertiesWriter {

	PropertiesFileWriter(Writer writer, char delimiter) {
		super(writer, delimiter);
	}
}
