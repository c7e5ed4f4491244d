/*
 * Contract for persisting a private key and certificate pair somewhere.
 */
package com.velrerix.tcruntime.instance.internal.create.ssl;

interface SslArtifactWriter {

    void writeArtifacts(SslArtifactHolder sslArtifactHolder) throws SslArtifactCreationFailedException;

}
