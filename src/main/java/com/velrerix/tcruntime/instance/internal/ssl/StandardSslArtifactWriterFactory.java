/*
 * Chooses the SslArtifactWriter that stores already-created SSL artifacts in the output directory,
 * according to the resolved artifact type. The certificate-and-key type yields a writer given a
 * certificate location and a private key location. The keystore type yields a writer given a store
 * location, an alias and two passwords. Unlike the creator factory, it reads the keys without the
 * .input suffix and has no GENERATE handling. Each value passes through placeholder resolution
 * against the caller's PropertiesSource.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import static com.velrerix.tcruntime.instance.internal.ssl.SslConstants.*;
import static java.lang.String.format;

import com.velrerix.tcruntime.instance.internal.properties.PropertiesSource;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolutionFailedException;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolver;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.util.Properties;

/**
 * A {@link SslArtifactWriterFactory} that creates instances of {@link SslArtifactWriter} based upon the provided
 * properties
 */
public final class StandardSslArtifactWriterFactory implements SslArtifactWriterFactory {

    private final PropertyPlaceholderReplacer propertyPlaceholderReplacer;

    private final PropertyPlaceholderResolver propertyPlaceholderResolver;

    private final IndentingPrintStream out;
    
    /**
     * Handed only to KeyStoreSslArtifactWriter.
     */
    private final KeyStoreManager keyStoreManager;

    /**
     * Creates an instance of this factory
     * 
     * @param propertyPlaceholderReplacer The {@link PropertyPlaceholderReplacer} that is used to parse each
     *        property value, replacing any property placeholders which appear
     * @param propertyPlaceholderResolver The {@link PropertyPlaceholderResolver} that is used to resolve property
     *        placeholders
     * @param out The IndentingPrintStream that will be used to report progress
     * @param keyStoreManager The object that will be used to manage key stores
     */
    public StandardSslArtifactWriterFactory(PropertyPlaceholderReplacer propertyPlaceholderReplacer,
        PropertyPlaceholderResolver propertyPlaceholderResolver, IndentingPrintStream out, KeyStoreManager keyStoreManager) {
        this.propertyPlaceholderReplacer = propertyPlaceholderReplacer;
        this.propertyPlaceholderResolver = propertyPlaceholderResolver;
        this.out = out;
        this.keyStoreManager = keyStoreManager;
    }

    /**
     * The returned writer is tied to this output directory. Each location is passed to the writer
     * as the resolved string, not turned into a File here.
     */
    public SslArtifactWriter create(File outputDirectory, Properties properties, PropertiesSource propertiesSource)
        throws SslArtifactCreationFailedException {
        String artifactType = getProperty(KEY_ARTIFACT_TYPE, properties, propertiesSource);
        if (TYPE_CERTIFICATE_AND_KEY.equals(artifactType)) {
            String certificateLocation = getProperty(KEY_CERTIFICATE_LOCATION, properties, propertiesSource);
            String privateKeyLocation = getProperty(KEY_PRIVATE_KEY_LOCATION, properties, propertiesSource);
            return new CertificateAndKeySslArtifactWriter(outputDirectory, certificateLocation, privateKeyLocation, out);
        }
        // Tested as a separate if because the branch above always returns.
        if (TYPE_KEYSTORE.equals(artifactType)) {
            String alias = getProperty(KEY_KEY_ALIAS, properties, propertiesSource);
            String keyPassword = getProperty(KEY_KEY_PASSWORD, properties, propertiesSource);
            String keyStoreLocation = getProperty(KEY_KEYSTORE_LOCATION, properties, propertiesSource);
            String keyStorePassword = getProperty(KEY_KEYSTORE_PASSWORD, properties, propertiesSource);
            // The store location comes before the alias and key password here, which differs from
            // the order these values are read in above.
            return new KeyStoreSslArtifactWriter(outputDirectory, keyStoreLocation, alias, keyPassword,
                keyStorePassword, out, keyStoreManager);
        }
        // Also covers a null type, because each constant is on the left of its equals call.
        throw new SslArtifactCreationFailedException(new IllegalArgumentException(format(
            "Cannot write out SSL artifacts of type '%s'", artifactType)));
    }

    private String getProperty(String key, Properties properties, PropertiesSource propertiesSource)
        throws SslArtifactCreationFailedException {
        // An absent key gives null from Properties.get, and a non-String value would fail this
        // cast.
        String rawValue = (String) properties.get(key);
        try {
            return this.propertyPlaceholderReplacer.replacePropertyPlaceholders(rawValue, this.propertyPlaceholderResolver,
                propertiesSource);
        } catch (PropertyPlaceholderResolutionFailedException ppre) {
            // Converts resolution failures into the checked exception declared by create.
            throw new SslArtifactCreationFailedException(ppre);
        }
    }
}
