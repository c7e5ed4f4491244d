/*
 * Loads a certificate and an RSA private key from two PEM files and returns them together in an
 * SslArtifactHolder. createArtifacts reads the certificate first, then the key, each through
 * readPemFile. readPemFile logs the path, parses the first PEM object and returns its DER bytes.
 * Those bytes go to the JCA X.509 certificate factory and the RSA key factory. Every parsing,
 * algorithm or key-spec failure surfaces as SslArtifactCreationFailedException.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;

/**
 * An implementation of {@link SslArtifactCreator} that creates the {@link SslArtifactHolder} by reading the
 * certificate and private key from {@code .pem} files.
 *
 */
final class CertificateAndKeyReadingSslArtifactCreator implements SslArtifactCreator {

    private final File certificateLocation;

    private final File privateKeyLocation;

    /**
     * Receives one "Reading <path>" line per file read.
     */
    private final IndentingPrintStream out;

    CertificateAndKeyReadingSslArtifactCreator(File certificateLocation, File privateKeyLocation, IndentingPrintStream out) {
        this.certificateLocation = certificateLocation;
        this.privateKeyLocation = privateKeyLocation;
        this.out = out;
    }

    public SslArtifactHolder createArtifacts() throws SslArtifactCreationFailedException {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");

            // The byte[] cast holds because every branch of readPemFile that returns gives
            // getEncoded() bytes.
            Certificate certificate = certificateFactory.generateCertificate(new ByteArrayInputStream(
                    (byte[]) readPemFile(this.certificateLocation)));

            // Fixed to RSA: a PKCS#8 key of another algorithm makes generatePrivate throw
            // InvalidKeySpecException, which is wrapped below.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            // PKCS#8 fits both key forms, because readPemFile turns a key pair and a bare
            // PrivateKeyInfo into the same PKCS#8 encoding.
            KeySpec privateKeySpec = new PKCS8EncodedKeySpec((byte[]) readPemFile(this.privateKeyLocation));

            PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);

            return new SslArtifactHolder(privateKey, certificate);
        }
        catch (InvalidKeySpecException e) {
            throw new SslArtifactCreationFailedException(e);
        }
        catch (CertificateException e) {
            throw new SslArtifactCreationFailedException(e);
        }
        catch (NoSuchAlgorithmException e) {
            throw new SslArtifactCreationFailedException(e);
        }
    }

// - - - - - - - - - - - - - - - - - - - implementation methods - - - - - - - - - - - - - - - - - -

    private Object readPemFile(File location) throws SslArtifactCreationFailedException {

        // Only the first PEM object in the file is used. A certificate is returned as its encoded
        // bytes, and a key pair or a PKCS#8 private key as the PKCS#8 encoding of the private key.
        // Any other object, or none, fails.
        this.out.println(String.format("Reading %s", location.getPath()));

        // Declared outside the try so the finally block can reach it on every path.
        PEMParser parser = null;
        try {
            parser = new PEMParser(new FileReader(location));

            // we expect only one object, so just read the first one
            Object pemObject = parser.readObject();

            if (pemObject instanceof X509CertificateHolder) {
                return ((X509CertificateHolder)pemObject).getEncoded();
            }
            else if (pemObject instanceof PEMKeyPair) {
                return ((PEMKeyPair)pemObject).getPrivateKeyInfo().getEncoded();
            }
            else if (pemObject instanceof PrivateKeyInfo) {
                return ((PrivateKeyInfo)pemObject).getEncoded();
            }
            else {
                // Encrypted keys parse into other Bouncy Castle types and land here, as does the
                // null readObject returns for a file with no PEM object.
                throw new SslArtifactCreationFailedException(new IOException(String.format(
                    "No certificate or unencrypted private key found in %s", location.getPath())));
            }
        }
        catch (IOException e) {
            // Covers both a file that cannot be opened and malformed PEM content, keeping the
            // original exception as cause.
            throw new SslArtifactCreationFailedException(e);
        }
        finally {
            // Runs after a return as well as after a failure, so the reader is closed in every
            // outcome.
            IoUtils.closeQuietly(parser);
        }
    }

}
