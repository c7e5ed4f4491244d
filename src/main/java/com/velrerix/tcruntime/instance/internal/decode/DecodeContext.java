/*
 * Immutable pair of strings fixed at construction; the getters return them exactly as given, so a
 * null passed in comes back as null.
 */
package com.velrerix.tcruntime.instance.internal.decode;

/**
 * Parsed arguments of the <i>decode</i> command.
 */
final class DecodeContext {

    private final String encodedString;

    private final String passphrase;

    DecodeContext(String encodedString, String passphrase) {
        this.encodedString = encodedString;
        this.passphrase = passphrase;
    }

    public String getEncodedString() {
        return encodedString;
    }

    public String getPassphrase() {
        return passphrase;
    }
}
