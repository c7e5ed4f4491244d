package com.velrerix.tcruntime.instance.internal.create.ssl;

import com.velrerix.tcruntime.instance.internal.properties.PropertiesSource;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesUtils;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.templates.Template;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Uses provided {@link SslArtifactCreatorFactory} and {@link SslArtifactWriterFactory} instances to create and write
 * SSL artifacts
 */
public final class StandardSslArtifactFactory implements SslArtifactFactory {

    private final SslArtifactCreatorFactory sslArtifactCreatorFactory;

    private final SslArtifactWriterFactory sslArtifactWriterFactory;

    private final IndentingPrintStream out;

    /**
     * Creates an instance of this factory
     * 
     * @param sslArtifactCreatorFactory The factory that shall be used to create instances of
     *        {@link SslArtifactCreator}
     * @param sslArtifactWriterFactory The factory that shall be used to create instances of
     *        {@link SslArtifactWriter}
     * @param out The IndentingPrintStream that will be used to report progress
     */
    public StandardSslArtifactFactory(SslArtifactCreatorFactory sslArtifactCreatorFactory,
        SslArtifactWriterFactory sslArtifactWriterFactory, IndentingPrintStream out) {
        this.sslArtifactCreatorFactory = sslArtifactCreatorFactory;
        this.sslArtifactWriterFactory = sslArtifactWriterFactory;
        this.out = out;
        // This registers the Bouncy Castle provider for the whole JVM. Security.addProvider does
        // nothing and returns -1 when a provider with that name is already installed, so building
        // several factories does not stack copies.
        Security.addProvider(new BouncyCastleProvider());
    }

    public void createSslArtifacts(File outputDir, Template template,
        PropertyPlaceholderOriginApplier propertyPlaceholderOriginApplier, PropertiesSource propertiesSource)
        throws SslArtifactCreationFailedException {
        File propertiesFile = template.getSslProperties();
        // A template without an SSL properties file creates no SSL artifacts and prints nothing.
        if (propertiesFile.exists()) {
            out.println("Creating SSL artifacts");
            out.indent();

            try {
                Properties properties = PropertiesUtils.loadProperties(propertiesFile, propertyPlaceholderOriginApplier,
                    template.getName());
                // Creation finishes before any writer is chosen, so no output is written unless
                // all artifacts were produced.
                SslArtifactHolder sslArtifactHolder = sslArtifactCreatorFactory.create(properties, propertiesSource).createArtifacts();
                // The writer reads the same properties, but uses the output keys rather than the
                // ".input" ones.
                sslArtifactWriterFactory.create(outputDir, properties, propertiesSource).writeArtifacts(
                    sslArtifactHolder);
            } catch (IOException ioe) {
                // An IOException from loading the properties file is wrapped so callers see a
                // single exception type.
                throw new SslArtifactCreationFailedException(ioe);
            }
            out.outdent();
        }
    }

}
