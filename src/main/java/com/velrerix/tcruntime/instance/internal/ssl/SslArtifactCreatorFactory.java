/*
 * Contract for building an SslArtifactCreator from SSL properties and a properties source;
 * failures surface as SslArtifactCreationFailedException.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import com.velrerix.tcruntime.instance.internal.properties.PropertiesSource;

import java.util.Properties;

public interface SslArtifactCreatorFactory {

    SslArtifactCreator create(Properties sslProperties, PropertiesSource propertiesSource)
        throws SslArtifactCreationFailedException;

}
