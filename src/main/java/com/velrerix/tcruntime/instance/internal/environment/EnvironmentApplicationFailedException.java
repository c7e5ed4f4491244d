package com.velrerix.tcruntime.instance.internal.environment;

public final class EnvironmentApplicationFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public EnvironmentApplicationFailedException(Throwable cause) {
        // The cause's message is the one the user sees.
        super(cause.getMessage(), cause);
    }
}
