/*
 * Reads a private key and its certificate, both under one alias, from a key store loaded through
 * KeyStoreManager, and pairs them in an SslArtifactHolder. Failures during key store lookups are
 * wrapped in SslArtifactCreationFailedException.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

final class KeyStoreReadingSslArtifactCreator implements SslArtifactCreator {

	private final File keyStoreLocation;

	private final String keyStorePassword;

	private final String keyAlias;

	private final String keyPassword;

	private final IndentingPrintStream out;

	private final KeyStoreManager keyStoreManager;

	KeyStoreReadingSslArtifactCreator(File keyStoreLocation, String keyStorePassword, String keyAlias,
			String keyPassword, IndentingPrintStream out, KeyStoreManager keyStoreManager) {
		this.keyStoreLocation = keyStoreLocation;
		this.keyStorePassword = keyStorePassword;
		this.keyAlias = keyAlias;
		this.keyPassword = keyPassword;
		this.out = out;
		this.keyStoreManager = keyStoreManager;
	}

	public SslArtifactHolder createArtifacts() throws SslArtifactCreationFailedException {
		this.out.println(String.format("Reading %s", this.keyStoreLocation.getPath()));

		// Loading happens outside the try, so whatever loadKeyStore throws passes through
		// unchanged.
		KeyStore keyStore = this.keyStoreManager.loadKeyStore(this.keyStoreLocation, this.keyStorePassword);
		try {
			// getKey and getCertificate return null when the alias is absent, so the holder can
			// carry nulls. A wrong key password gives UnrecoverableKeyException, and a key that is
			// not a private key fails the cast with ClassCastException. keyPassword must not be
			// null.
			PrivateKey privateKey = (PrivateKey) keyStore.getKey(this.keyAlias, this.keyPassword.toCharArray());
			Certificate certificate = keyStore.getCertificate(this.keyAlias);
			return new SslArtifactHolder(privateKey, certificate);
		} catch (KeyStoreException e) {
			throw new SslArtifactCreationFailedException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new SslArtifactCreationFailedException(e);
		} catch (UnrecoverableKeyException e) {
			throw new SslArtifactCreationFailedException(e);
		}
	}

}
