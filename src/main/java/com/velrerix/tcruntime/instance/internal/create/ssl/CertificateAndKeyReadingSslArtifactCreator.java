/*
 * Reads an existing PEM certificate file and an existing PEM private key file with Bouncy Castle's
 * PEMReader, then pairs them in an SslArtifactHolder. The certificate is read first, each path is
 * printed before it is read, and I/O failures become SslArtifactCreationFailedException.
 */
package com.velrerix.tcruntime.instance.internal.create.ssl;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import org.bouncycastle.openssl.PEMReader;

final class CertificateAndKeyReadingSslArtifactCreator implements SslArtifactCreator {

    private final File certificateLocation;

    private final File privateKeyLocation;

    private final IndentingPrintStream out;

    CertificateAndKeyReadingSslArtifactCreator(File certificateLocation, File privateKeyLocation,
        IndentingPrintStream out) {
        this.certificateLocation = certificateLocation;
        this.privateKeyLocation = privateKeyLocation;
        this.out = out;
    }

    public SslArtifactHolder createArtifacts() throws SslArtifactCreationFailedException {
        // Only the first PEM object in each file is read. The certificate file must start with a
        // certificate, and the key file must decode to a KeyPair, of which only the private half
        // is kept. Any other object type fails the cast with ClassCastException, which is not
        // wrapped.
        Certificate certificate = (Certificate) readPemFile(this.certificateLocation);
        PrivateKey privateKey = ((KeyPair) readPemFile(this.privateKeyLocation)).getPrivate();
        return new SslArtifactHolder(privateKey, certificate);
    }

    private Object readPemFile(File location) throws SslArtifactCreationFailedException {
        this.out.println(String.format("Reading %s", location.getPath()));
        PEMReader reader = null;
        try {
            reader = new PEMReader(new FileReader(location));
            return reader.readObject();
        } catch (IOException e) {
            throw new SslArtifactCreationFailedException(e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

}
