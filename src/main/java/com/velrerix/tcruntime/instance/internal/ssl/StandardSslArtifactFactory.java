/*
 * Creates a template's SSL artifacts, but only when the template has an SSL properties file. The
 * file is loaded with placeholders tied to the template name. A creator built from those
 * properties makes the artifacts, and a writer built for the output directory writes them. If a
 * backup processor was set beforehand, the files the writer will change are backed up before
 * anything is written. The constructor registers the BouncyCastle security provider.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import com.velrerix.tcruntime.instance.internal.applytemplate.BackupRestoreFailedException;
import com.velrerix.tcruntime.instance.internal.applytemplate.BackupRestoreProcessor;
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

public final class StandardSslArtifactFactory implements SslArtifactFactory {

    private final SslArtifactCreatorFactory sslArtifactCreatorFactory;

    private final SslArtifactWriterFactory sslArtifactWriterFactory;

    private final IndentingPrintStream out;

    /**
     * Stays null until setBackupRestoreProcessor is called, and while it is null, artifacts are
     * written with no backup.
     */
    private BackupRestoreProcessor backupRestoreProcessor = null;

    public StandardSslArtifactFactory(SslArtifactCreatorFactory sslArtifactCreatorFactory,
        SslArtifactWriterFactory sslArtifactWriterFactory, IndentingPrintStream out) {
        this.sslArtifactCreatorFactory = sslArtifactCreatorFactory;
        this.sslArtifactWriterFactory = sslArtifactWriterFactory;
        this.out = out;

        // Security.addProvider returns -1 and adds nothing when the provider is already installed,
        // so building several factories registers it only once.
        Security.addProvider(new BouncyCastleProvider());
    }

    public void createSslArtifacts(File outputDir, Template template,
        PropertyPlaceholderOriginApplier propertyPlaceholderOriginApplier, PropertiesSource propertiesSource)
        throws SslArtifactCreationFailedException {
        File propertiesFile = template.getSslProperties();

        // A template without this file gets no artifacts and prints nothing.
        if (propertiesFile.exists()) {
            out.println("Creating SSL artifacts");
            out.indent();
            try {
                // Passing the template name as origin prefixes the file's placeholder names with
                // it.
                Properties properties = PropertiesUtils.loadProperties(propertiesFile,
                    propertyPlaceholderOriginApplier, template.getName());

                SslArtifactHolder artifacts = this.sslArtifactCreatorFactory.create(properties,
                    propertiesSource).createArtifacts();
                SslArtifactWriter artifactWriter = this.sslArtifactWriterFactory.create(outputDir, properties,
                    propertiesSource);
                if (this.backupRestoreProcessor != null) {
                    // Backing up before writeArtifacts lets the files this write changes be
                    // reverted later.
                    this.backupRestoreProcessor.backupFiles(artifactWriter.getModifiedFilePaths());
                }
                artifactWriter.writeArtifacts(artifacts);
            } catch (IOException e) {
                // I/O and backup failures both reach the caller as this one exception type.
                throw new SslArtifactCreationFailedException(e);
            } catch (BackupRestoreFailedException e) {
                throw new SslArtifactCreationFailedException(e);
            }
            out.outdent();
        }
    }

    public void setBackupRestoreProcessor(BackupRestoreProcessor backupRestoreProcessor) {
        this.backupRestoreProcessor = backupRestoreProcessor;
    }

}
