/*
 * Contract for writing SSL artifacts from a holder and reporting the relative paths it wrote.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import java.util.Set;

interface SslArtifactWriter {

    void writeArtifacts(SslArtifactHolder sslArtifactHolder) throws SslArtifactCreationFailedException;

    Set<String> getModifiedFilePaths();

}
