/*
 * Writes the certificate and private key held by an SslArtifactHolder into two separate PEM files
 * under an output directory, and reports both relative paths as modified. writeArtifacts writes
 * the certificate first and then the key, through the same helper. Each write prints a "Creating"
 * line to the shared indenting stream before the file is opened, so the message appears even when
 * that write then fails.
 */
package com.velrerix.tcruntime.instance.internal.create.ssl;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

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

    private void writePemFile(Object pemObject, String relativePath) throws SslArtifactCreationFailedException {
        out.println(String.format("Creating %s", relativePath));
        PEMWriter writer = null;
        try {
            // The relative path is resolved against outputDirectory, and FileWriter replaces any
            // existing file of that name rather than appending to it.
            writer = new PEMWriter(new FileWriter(new File(this.outputDirectory, relativePath)));
            writer.writeObject(pemObject);
        } catch (IOException e) {
            // IO failures are wrapped so callers deal only with
            // SslArtifactCreationFailedException; a failure on the certificate means the key file
            // is never attempted.
            throw new SslArtifactCreationFailedException(e);
        } finally {
            // Runs on success and on failure, so the writer is closed either way; writer is still
            // null here if construction threw.
            IoUtils.closeQuietly(writer);
        }
    }

    /**
     * A new set is built on each call; if both locations are the same string, the set holds only
     * one entry.
     */
    public Set<String> getModifiedFilePaths() {
        Set<String> paths = new HashSet<String>();
        paths.add(this.certificateLocation);
        paths.add(this.privateKeyLocation);
        return paths;
    }
}
