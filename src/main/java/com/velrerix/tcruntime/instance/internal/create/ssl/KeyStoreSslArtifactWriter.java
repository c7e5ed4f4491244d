/*
 * Stores a private key and its certificate under an alias in a key store file inside the output
 * directory, handing the key store work to KeyStoreManager. A missing file is created together
 * with the entry. An existing file is first checked for access with the store password, and then
 * the entry is added to it.
 */
package com.velrerix.tcruntime.instance.internal.create.ssl;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

final class KeyStoreSslArtifactWriter implements SslArtifactWriter {

    private final File outputDirectory;

    private final String keyStoreLocation;

    private final String keyAlias;

    private final String keyPassword;

    private final String keyStorePassword;

    private final IndentingPrintStream out;

    private final KeyStoreManager keyStoreManager;

    /**
     * Watch the parameter order: the constructor takes keyPassword before keyStorePassword, while
     * every manager call below passes keyStorePassword before keyAlias and keyPassword.
     */
    KeyStoreSslArtifactWriter(File outputDirectory, String keyStoreLocation, String keyAlias, String keyPassword,
        String keyStorePassword, IndentingPrintStream out, KeyStoreManager keyStoreManager) {
        this.outputDirectory = outputDirectory;
        this.keyStoreLocation = keyStoreLocation;
        this.keyAlias = keyAlias;
        this.keyPassword = keyPassword;
        this.keyStorePassword = keyStorePassword;
        this.out = out;
        this.keyStoreManager = keyStoreManager;
    }

    public void writeArtifacts(SslArtifactHolder sslArtifactHolder) throws SslArtifactCreationFailedException {
        File keyStoreFile = new File(this.outputDirectory, this.keyStoreLocation);
        if(!keyStoreFile.exists()){
            this.out.println(String.format("Creating %s", this.keyStoreLocation));
            this.keyStoreManager.createKeyStoreWithKey(keyStoreFile, keyStorePassword, keyAlias, keyPassword, sslArtifactHolder.getPrivateKey(), sslArtifactHolder.getCertificate());
        }else{
            // The access check runs before the Updating message and before the add; if it throws,
            // no message is printed and no add is attempted.
            this.keyStoreManager.checkKeyStoreAccess(keyStoreFile, keyStorePassword);
            this.out.println(String.format("Updating %s", this.keyStoreLocation));
            this.keyStoreManager.addKeyToExistingKeyStore(keyStoreFile, keyStorePassword, keyAlias, keyPassword, sslArtifactHolder.getPrivateKey(), sslArtifactHolder.getCertificate());
        }
    }

}
