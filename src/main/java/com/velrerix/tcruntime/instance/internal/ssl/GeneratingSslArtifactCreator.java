/*
 * Generates a fresh RSA key pair of the configured size and a self-signed X.509 v3 certificate for
 * the given distinguished name, using Bouncy Castle builders. The certificate uses the same name
 * as issuer and subject and is signed with SHA1withRSA by its own private key. It is valid from
 * one day before creation until 365 days after. Every failure, checked or unchecked, surfaces as
 * SslArtifactCreationFailedException.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

final class GeneratingSslArtifactCreator implements SslArtifactCreator {

    /**
     * A single SecureRandom is shared by all instances and supplies randomness to every key pair
     * generation.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private final int keySize;

    private final String distinguishedName;

    private final IndentingPrintStream out;

    GeneratingSslArtifactCreator(int keySize, String distinguishedName, IndentingPrintStream out) {
        this.keySize = keySize;
        this.distinguishedName = distinguishedName;
        this.out = out;
    }

    public SslArtifactHolder createArtifacts() throws SslArtifactCreationFailedException {
        this.out.println("Generating SSL certificate and private key");
        try {
            KeyPair keyPair = createKeyPair(this.keySize);
            Certificate certificate = createCertificate(this.distinguishedName, keyPair);
            return new SslArtifactHolder(keyPair.getPrivate(), certificate);
        } catch (NoSuchAlgorithmException e) {
            throw new SslArtifactCreationFailedException(e);
        } catch (CertificateException e) {
            throw new SslArtifactCreationFailedException(e);
        } catch (OperatorCreationException e) {
            throw new SslArtifactCreationFailedException(e);
        } catch (Exception e) {
            throw new SslArtifactCreationFailedException(e);
        }
    }

    private static KeyPair createKeyPair(int keySize) throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        keyPairGenerator.initialize(keySize, SECURE_RANDOM);
        return keyPairGenerator.generateKeyPair();
    }

    private static Certificate createCertificate(String dname, KeyPair keyPair)
        throws CertificateException, OperatorCreationException {
        X500Name issuer = new X500Name(dname);
        // The serial is the creation time in milliseconds, so two certificates made in the same
        // millisecond share a serial. Each currentTimeMillis call reads the clock separately, so
        // the three time values can differ slightly.
        BigInteger serial = BigInteger.valueOf(System.currentTimeMillis());
        // 86400000 ms is 24 hours, so validity starts one day before creation, and notAfter adds
        // 365 such days.
        Date notBefore = new Date(System.currentTimeMillis() - 86400000L);
        // valid for one year
        Date notAfter = new Date(System.currentTimeMillis() + 365L * 86400000L);
        // The subject equals the issuer, which makes the certificate self-issued; signing it with
        // the pair's own private key makes it self-signed.
        X500Name subject = new X500Name(dname);
        X509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(issuer, serial, notBefore,
            notAfter, subject, keyPair.getPublic());
        ContentSigner signer = new JcaContentSignerBuilder("SHA1withRSA").build(keyPair.getPrivate());
        // Converts Bouncy Castle's certificate holder into a java.security.cert.Certificate.
        return new JcaX509CertificateConverter().getCertificate(certificateBuilder.build(signer));
    }

}
