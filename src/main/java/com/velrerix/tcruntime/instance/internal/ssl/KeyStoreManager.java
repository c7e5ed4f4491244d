/*
 * Declares the key store operations, checking access, creating a store with one key, adding a key
 * to an existing store and loading one, that the SSL creators use;
 * KeyStoreReadingSslArtifactCreator loads through this interface and catches only the lookup
 * exceptions itself.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Key store operations used by the SSL creators and writers; every failure surfaces as
 * SslArtifactCreationFailedException.
 */
public interface KeyStoreManager {

	void checkKeyStoreAccess(File keyStoreFile, String keyStorePassword) throws SslArtifactCreationFailedException;

	void createKeyStoreWithKey(File keyStoreFile, String keyStorePassword, String keyAlias, String keyPassword,
			PrivateKey privateKey, Certificate certificate) throws SslArtifactCreationFailedException;

	void addKeyToExistingKeyStore(File keyStoreFile, String keyStorePassword, String keyAlias, String keyPassword,
			PrivateKey privateKey, Certificate certificate) throws SslArtifactCreationFailedException;

	/**
	 * KeyStoreReadingSslArtifactCreator calls getKey on the result without a null check, so
	 * implementations return a loaded store or throw.
	 */
	KeyStore loadKeyStore(File keyStoreFile, String keyStorePassword) throws SslArtifactCreationFailedException;

}
