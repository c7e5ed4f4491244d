/*
 * Contract for building the SslArtifactWriter that stores artifacts for an instance directory,
 * based on SSL properties and a properties source.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import com.velrerix.tcruntime.instance.internal.properties.PropertiesSource;

import java.io.File;
import java.util.Properties;

public interface SslArtifactWriterFactory {

	SslArtifactWriter create(File instanceDirectory, Properties sslProperties, PropertiesSource propertiesSource)
			throws SslArtifactCreationFailedException;

}
