/*
 * Reads, creates and updates key stores of the JVM's default KeyStore type using the standard
 * java.security API. New entries are stored as a private key with a one-certificate chain,
 * protected by its own key password, while the store password protects the file. Adding to an
 * existing store loads the file, inserts the entry in memory, then rewrites the whole file.
 * Checked failures from the KeyStore API and file I/O are rethrown as
 * SslArtifactCreationFailedException, and every stream is closed in a finally block through
 * IoUtils.closeQuietly.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import com.velrerix.tcruntime.instance.internal.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStore.PasswordProtection;
import java.security.KeyStore.PrivateKeyEntry;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

/**
 * An implementation of {@link KeyStoreManager} that uses the standard Java APIs
 * 
 */
public class StandardSslKeyStoreManager implements KeyStoreManager {

    /**
     * The file must already exist and open with keyStorePassword; the result is written back to
     * the same file with the same store password.
     */
    public void addKeyToExistingKeyStore(File keyStoreFile, String keyStorePassword, String keyAlias,
        String keyPassword, PrivateKey key, Certificate certificate) throws SslArtifactCreationFailedException {

        OutputStream fileOutputStream = null;
        try {
            // Runs to completion, and its finally closes the input stream, before the output
            // stream below is opened.
            KeyStore keyStore = addKeyToKeyStore(keyStoreFile, keyStorePassword, keyAlias, keyPassword,
                createPrivateKeyEntry(key, certificate));
            // Opening a FileOutputStream truncates the file, so it must follow the load; reversing
            // the order would leave nothing to read.
            fileOutputStream = new FileOutputStream(keyStoreFile);
            keyStore.store(fileOutputStream, keyStorePassword.toCharArray());
        } catch (KeyStoreException kse) {
            throw new SslArtifactCreationFailedException(kse);
        } catch (NoSuchAlgorithmException nsae) {
            throw new SslArtifactCreationFailedException(nsae);
        } catch (CertificateException ce) {
            throw new SslArtifactCreationFailedException(ce);
        } catch (IOException ioe) {
            throw new SslArtifactCreationFailedException(ioe);
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Returns the updated store only in memory. KeyStore.setEntry replaces any existing entry with
     * the same alias rather than adding a second one.
     */
    private KeyStore addKeyToKeyStore(File keyStoreFile, String keyStorePassword, String alias, String keyPassword,
        PrivateKeyEntry privateKeyEntry) throws NoSuchAlgorithmException, CertificateException, IOException,
        KeyStoreException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(keyStoreFile);
            // A wrong store password or a corrupt file fails here with IOException, before any
            // entry is added.
            keyStore.load(fileInputStream, keyStorePassword.toCharArray());
            addPrivateKeyEntry(alias, keyPassword, keyStore, privateKeyEntry);
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }

        return keyStore;
    }

    /**
     * Builds a fresh store holding only this entry and writes it to keyStoreFile, replacing any
     * existing file with that name.
     */
    public void createKeyStoreWithKey(File keyStoreFile, String keyStorePassword, String keyAlias, String keyPassword,
        PrivateKey key, Certificate certificate) throws SslArtifactCreationFailedException {
        OutputStream fileOutputStream = null;
        try {
            KeyStore keyStore = createKeyStoreAndAddKey(keyAlias, keyPassword, createPrivateKeyEntry(key, certificate));
            fileOutputStream = new FileOutputStream(keyStoreFile);
            keyStore.store(fileOutputStream, keyStorePassword.toCharArray());
        } catch (KeyStoreException kse) {
            throw new SslArtifactCreationFailedException(kse);
        } catch (NoSuchAlgorithmException nsae) {
            throw new SslArtifactCreationFailedException(nsae);
        } catch (CertificateException ce) {
            throw new SslArtifactCreationFailedException(ce);
        } catch (IOException ioe) {
            throw new SslArtifactCreationFailedException(ioe);
        } finally {
            IoUtils.closeQuietly(fileOutputStream);
        }
    }

    private PrivateKeyEntry createPrivateKeyEntry(PrivateKey key, Certificate certificate) throws KeyStoreException {
        // The chain holds just the one certificate passed in, which should carry the public key
        // matching this private key.
        return new KeyStore.PrivateKeyEntry(key, new Certificate[] { certificate });
    }

    private KeyStore createKeyStoreAndAddKey(String alias, String keyPassword, PrivateKeyEntry privateKeyEntry)
        throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream initialises an empty store; a KeyStore must be loaded before
        // setEntry will accept entries.
        keyStore.load(null, null);
        addPrivateKeyEntry(alias, keyPassword, keyStore, privateKeyEntry);
        return keyStore;
    }

    private void addPrivateKeyEntry(String alias, String keyPassword, KeyStore keyStore,
        PrivateKeyEntry privateKeyEntry) throws KeyStoreException {
        // The key password can differ from the store password; reading this entry later needs
        // both.
        keyStore.setEntry(alias, privateKeyEntry, new PasswordProtection(keyPassword.toCharArray()));
    }

    /**
     * Succeeds silently when the file exists and opens with the given password; otherwise it
     * throws.
     */
    public void checkKeyStoreAccess(File keyStoreFile, String keyStorePassword) throws SslArtifactCreationFailedException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Tested before opening so a missing file gives a message naming the path rather than
            // a FileNotFoundException.
            if (!keyStoreFile.exists()) {
                throw new SslArtifactCreationFailedException(new RuntimeException("Key store does not exist: "
                    + keyStoreFile));
            }
            InputStream fis = null;
            try {
                fis = new FileInputStream(keyStoreFile);
                try {
                    keyStore.load(fis, keyStorePassword.toCharArray());
                } catch (Exception ce) {
                    throw new SslArtifactCreationFailedException(ce);
                }
            } catch (FileNotFoundException ex) {
                throw new SslArtifactCreationFailedException(ex);
            } finally {
                IoUtils.closeQuietly(fis);
            }
        } catch (KeyStoreException kse) {
            throw new SslArtifactCreationFailedException(kse);
        }
    }

    /**
     * Returns the loaded store without checking that any particular alias or entry exists; callers
     * must look that up themselves.
     */
    public KeyStore loadKeyStore(File keyStoreLocation, String keyStorePassword) throws SslArtifactCreationFailedException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream fis = null;
            try {
                fis = new FileInputStream(keyStoreLocation);
                keyStore.load(fis, keyStorePassword.toCharArray());
            } finally {
                // The stream is closed before the store is returned, which is fine because load
                // has already read all of its contents.
                IoUtils.closeQuietly(fis);
            }
            return keyStore;
        } catch (KeyStoreException e) {
            throw new SslArtifactCreationFailedException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new SslArtifactCreationFailedException(e);
        } catch (CertificateException e) {
            throw new SslArtifactCreationFailedException(e);
        } catch (IOException e) {
            throw new SslArtifactCreationFailedException(e);
        }
    }
}
