/*
 * Puts the private key and certificate from an SslArtifactHolder into a Java keystore at a path
 * under the output directory, through KeyStoreManager. If no file is at that path, a new keystore
 * is created with the key under the configured alias and passwords. Otherwise access to the
 * existing store is checked with the store password, and the entry is then added to it. The
 * keystore path is the only path reported as modified.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

final class KeyStoreSslArtifactWriter implements SslArtifactWriter {

    private final File outputDirectory;

    private final String keyStoreLocation;

    private final String keyAlias;

    private final String keyPassword;

    private final String keyStorePassword;

    private final IndentingPrintStream out;

    private final KeyStoreManager keyStoreManager;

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
        File keyStoreFile = new File(this.outputDirectory, keyStoreLocation);

        // exists() is also true for a directory, which then takes the update branch.
        if (!keyStoreFile.exists()) {
            out.println(String.format("Creating %s", keyStoreLocation));
            this.keyStoreManager.createKeyStoreWithKey(keyStoreFile, this.keyStorePassword, this.keyAlias,
                this.keyPassword, sslArtifactHolder.getPrivateKey(), sslArtifactHolder.getCertificate());
        } else {
            // Access is checked before the "Updating" message is printed and before the add, so a
            // store that this password cannot open is never reached by addKeyToExistingKeyStore.
            this.keyStoreManager.checkKeyStoreAccess(keyStoreFile, this.keyStorePassword);

            out.println(String.format("Updating %s", keyStoreLocation));
            this.keyStoreManager.addKeyToExistingKeyStore(keyStoreFile, this.keyStorePassword, this.keyAlias,
                this.keyPassword, sslArtifactHolder.getPrivateKey(), sslArtifactHolder.getCertificate());
        }
    }

    /**
     * Only the keystore path is reported, whether the file was newly created or updated.
     */
    public Set<String> getModifiedFilePaths() {
        Set<String> paths = new HashSet<String>();
        paths.add(this.keyStoreLocation);
        return paths;
    }
}
