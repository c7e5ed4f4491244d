/*
 * Contract for producing a private key and certificate pair as an SslArtifactHolder.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

interface SslArtifactCreator {

    SslArtifactHolder createArtifacts() throws SslArtifactCreationFailedException;

}
