/*
 * Pairs a private key with its certificate in final fields, carrying them from artifact creators
 * to artifact writers. Both references are stored exactly as given, with no null checks.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

import java.security.PrivateKey;
import java.security.cert.Certificate;

final class SslArtifactHolder {

    private final PrivateKey privateKey;

    private final Certificate certificate;

    SslArtifactHolder(PrivateKey privateKey, Certificate certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    Certificate getCertificate() {
        return this.certificate;
    }

}
