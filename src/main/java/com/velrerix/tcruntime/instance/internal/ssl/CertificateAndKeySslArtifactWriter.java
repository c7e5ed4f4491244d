/*
 * Writes the certificate and private key from an SslArtifactHolder as PEM text into two files, at
 * paths relative to the output directory. It logs each file as it is created, and reports the same
 * two relative paths as modified.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

/**
 * An implementation of {@link SslArtifactWriter} that writes the certificate and key material to discrete {@code .pem}
 * files within the output directory.
 *
 */
final class CertificateAndKeySslArtifactWriter implements SslArtifactWriter {

    private final File outputDirectory;

    /**
     * Relative to outputDirectory; getModifiedFilePaths reports it unchanged.
     */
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

    /**
     * Certificate first: if its write fails, the key file is not written at all.
     */
    public void writeArtifacts(SslArtifactHolder sslArtifactHolder) throws SslArtifactCreationFailedException {
        writePemFile(sslArtifactHolder.getCertificate(), this.certificateLocation);
        writePemFile(sslArtifactHolder.getPrivateKey(), this.privateKeyLocation);
    }

    public Set<String> getModifiedFilePaths() {
        // A new set on each call; if both paths are equal, it holds one entry.
        Set<String> paths = new HashSet<String>();
        paths.add(this.certificateLocation);
        paths.add(this.privateKeyLocation);
        return paths;
    }

// - - - - - - - - - - - - - - - - - - - implementation methods - - - - - - - - - - - - - - - - - -

    private void writePemFile(Object object, String relativePath) throws SslArtifactCreationFailedException {

        this.out.println(String.format("Creating %s", relativePath));

        JcaPEMWriter writer = null;
        try {
            // FileWriter replaces any existing file. A missing parent directory throws an
            // IOException, wrapped below.
            writer = new JcaPEMWriter(new FileWriter(new File(this.outputDirectory, relativePath)));
            writer.writeObject(object);
        }
        catch (IOException e) {
            throw new SslArtifactCreationFailedException(e);
        }
        finally {
            // JcaPEMWriter buffers its output, so this close is what pushes the PEM text into the
            // file.
            IoUtils.closeQuietly(writer);
        }
    }

}
