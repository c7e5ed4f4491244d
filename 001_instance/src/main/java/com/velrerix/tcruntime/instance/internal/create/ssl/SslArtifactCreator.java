package com.velrerix.tcruntime.instance.internal.create.ssl;

/**
 * Supplies a private key with its certificate, either generated or read.
 */
interface SslArtifactCreator {

    SslArtifactHolder createArtifacts() throws SslArtifactCreationFailedException;

}
