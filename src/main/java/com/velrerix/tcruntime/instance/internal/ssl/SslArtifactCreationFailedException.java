/*
 * Checked exception that wraps the cause of any failure to create, read or write SSL keys and
 * certificates.
 */
package com.velrerix.tcruntime.instance.internal.ssl;

public final class SslArtifactCreationFailedException extends Exception {

    private static final long serialVersionUID = 4958988359629532160L;

    public SslArtifactCreationFailedException(Throwable cause) {
        super(cause);
    }

}
