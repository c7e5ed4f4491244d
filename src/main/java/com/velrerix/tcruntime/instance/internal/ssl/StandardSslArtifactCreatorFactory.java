/*
 * Turns a set of SSL properties into the SslArtifactCreator that will produce a certificate and
 * private key. The artifact type picks the certificate-and-key branch or the keystore branch.
 * Within either branch, an input location equal to GENERATE switches to a creator that generates a
 * new key, built from the key size and a distinguished name. Every value is read through
 * getProperty, which resolves placeholders against the caller's PropertiesSource, so resolution
 * failures surface as SslArtifactCreationFailedException.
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
 * Provides instances of {@link SslArtifactCreator} based on a specific set of
 * properties
 */
public final class StandardSslArtifactCreatorFactory implements SslArtifactCreatorFactory {

    /**
     * Used together with the resolver in getProperty to expand placeholders in every raw property
     * value before it is interpreted.
     */
    private final PropertyPlaceholderReplacer propertyPlaceholderReplacer;

    private final PropertyPlaceholderResolver propertyPlaceholderResolver;

    private final IndentingPrintStream out;

    /**
     * Passed only to KeyStoreReadingSslArtifactCreator; the other creators do not receive it.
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
     * @param keyStoreManager The object which will be used to manipulate key stores
     */
    public StandardSslArtifactCreatorFactory(PropertyPlaceholderReplacer propertyPlaceholderReplacer,
        PropertyPlaceholderResolver propertyPlaceholderResolver, IndentingPrintStream out,
        KeyStoreManager keyStoreManager) {
        this.propertyPlaceholderReplacer = propertyPlaceholderReplacer;
        this.propertyPlaceholderResolver = propertyPlaceholderResolver;
        this.out = out;
        this.keyStoreManager = keyStoreManager;
    }

    /**
     * For example, type keystore with ssl.keystore.location.input set to GENERATE skips the
     * password, alias and key password inputs and returns the same generating creator the
     * certificate-and-key branch would build. The output form is decided separately by the writer
     * factory.
     */
    public SslArtifactCreator create(Properties properties, PropertiesSource propertiesSource)
        throws SslArtifactCreationFailedException {
        String artifactType = getProperty(KEY_ARTIFACT_TYPE, properties, propertiesSource);
        if (TYPE_CERTIFICATE_AND_KEY.equals(artifactType)) {
            String certificateInputLocation = getProperty(KEY_CERTIFICATE_LOCATION_INPUT, properties,
                propertiesSource);
            // Any value other than the exact string GENERATE, including lowercase "generate", is
            // treated as a file path.
            if (!VALUE_GENERATE.equals(certificateInputLocation)) {
                // Read only on the reading path, so a generating configuration need not define the
                // private key input.
                String privateKeyInputLocation = getProperty(KEY_PRIVATE_KEY_LOCATION_INPUT, properties,
                    propertiesSource);
                return new CertificateAndKeyReadingSslArtifactCreator(new File(certificateInputLocation), new File(
                    privateKeyInputLocation), out);
            }
            return createGeneratingSslArtifactCreator(properties, propertiesSource);
        } else if (TYPE_KEYSTORE.equals(artifactType)) {
            String keyStoreInputLocation = getProperty(KEY_KEYSTORE_LOCATION_INPUT, properties, propertiesSource);
            if (!VALUE_GENERATE.equals(keyStoreInputLocation)) {
                String keyStoreInputPassword = getProperty(KEY_KEYSTORE_PASSWORD_INPUT, properties, propertiesSource);
                String keyInputAlias = getProperty(KEY_KEY_ALIAS_INPUT, properties, propertiesSource);
                String keyInputPassword = getProperty(KEY_KEY_PASSWORD_INPUT, properties, propertiesSource);
                // Needs all three credentials to open the source store and extract the entry under
                // the given alias.
                return new KeyStoreReadingSslArtifactCreator(new File(keyStoreInputLocation), keyStoreInputPassword,
                    keyInputAlias, keyInputPassword, out, keyStoreManager);
            }
            return createGeneratingSslArtifactCreator(properties, propertiesSource);
        } else {
            // Also reached when the resolved type is null, because the constant sits on the left
            // of each equals call.
            throw new SslArtifactCreationFailedException(new IllegalArgumentException(format(
                "Cannot read in SSL artifacts of type '%s'", artifactType)));
        }
    }

    private SslArtifactCreator createGeneratingSslArtifactCreator(Properties properties,
        PropertiesSource propertiesSource) throws SslArtifactCreationFailedException {
        // A value such as "2048" yields 2048. A non-numeric value raises an unchecked
        // NumberFormatException, not SslArtifactCreationFailedException.
        int keySize = Integer.parseInt(getProperty(KEY_KEY_SIZE, properties, propertiesSource));
        String distinguishedName = getDistinguisedName(properties, propertiesSource);
        return new GeneratingSslArtifactCreator(keySize, distinguishedName, out);
    }

    /**
     * Returns the dname property verbatim unless it is GENERATE, in which case the name is
     * assembled from the six component properties.
     */
    private String getDistinguisedName(Properties properties, PropertiesSource propertiesSource)
        throws SslArtifactCreationFailedException {
        String dname = getProperty(KEY_CERTIFICATE_DNAME, properties, propertiesSource);
        if (VALUE_GENERATE.equals(dname)) {
            // The component keys are read only in this branch, so a literal dname needs none of
            // them.
            String cn = getProperty(KEY_CERTIFICATE_DNAME_CN, properties, propertiesSource);
            String ou = getProperty(KEY_CERTIFICATE_DNAME_OU, properties, propertiesSource);
            String o = getProperty(KEY_CERTIFICATE_DNAME_O, properties, propertiesSource);
            String l = getProperty(KEY_CERTIFICATE_DNAME_L, properties, propertiesSource);
            String st = getProperty(KEY_CERTIFICATE_DNAME_ST, properties, propertiesSource);
            String c = getProperty(KEY_CERTIFICATE_DNAME_C, properties, propertiesSource);
            return format(FORMAT_DNAME, cn, ou, o, l, st, c);
        }
        return dname;
    }

    private String getProperty(String key, Properties properties, PropertiesSource propertiesSource)
        throws SslArtifactCreationFailedException {
        // Properties.get returns null for an absent key; a non-String value stored under the key
        // would fail this cast with ClassCastException.
        String rawValue = (String) properties.get(key);
        try {
            return this.propertyPlaceholderReplacer.replacePropertyPlaceholders(rawValue, this.propertyPlaceholderResolver,
                propertiesSource);
        } catch (PropertyPlaceholderResolutionFailedException ppre) {
            // Wrapped so callers handle a single checked exception type for every SSL failure.
            throw new SslArtifactCreationFailedException(ppre);
        }
    }
}
