/*
 * Writes a certificate and a private key as PEM files at paths relative to an output directory.
 * The certificate is written first, so a failure on it leaves the key unwritten. Each relative
 * path is printed before its file is written.
 */
package com.velrerix.tcruntime.instance.internal.create.ssl;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.bouncycastle.openssl.PEMWriter;

final class CertificateAndKeySslArtifactWriter implements SslArtifactWriter {

    private final File outputDirectory;

    private final String certificateLocation;

    private final String privateKeyLocation;

    private final IndentingPrintStream out;

    CertificateAndKeySslArtifactWriter(File outputDirectory, String certificateLocation, String privateKeyLocation,
        IndentingPrintStream out) {
        this.outputDirectory = outputDirectory;
        this.certificateLocation = certificateLocation;
        this.privateKeyLocation = privateKeyLocation;
        this.out = out;
    }

    public void writeArtifacts(SslArtifactHolder sslArtifactHolder) throws SslArtifactCreationFailedException {
        writePemFile(sslArtifactHolder.getCertificate(), this.certificateLocation);
        writePemFile(sslArtifactHolder.getPrivateKey(), this.privateKeyLocation);
    }

    /**
     * FileWriter replaces any existing file, and the parent directory must already exist. Nothing
     * is flushed explicitly, so the PEM text reaches the file when the writer is closed in the
     * finally block.
     */
    private void writePemFile(Object object, String relativePath) throws SslArtifactCreationFailedException {
        this.out.println(String.format("Creating %s", relativePath));
        PEMWriter writer = null;
        try {
            writer = new PEMWriter(new FileWriter(new File(this.outputDirectory, relativePath)));
            writer.writeObject(object);
        } catch (IOException e) {
            throw new SslArtifactCreationFailedException(e);
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

}
