package com.velrerix.tcruntime.instance.internal.versions;

/**
 * Thrown when a text is not a version, or a version is not available.
 */
public class VersionException extends Exception {

    private static final long serialVersionUID = 1L;

    public VersionException(String message) {
        super(message);
    }
}
