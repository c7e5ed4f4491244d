package com.velrerix.tcruntime.instance.internal.templates;

public final class FragmentApplicationFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public FragmentApplicationFailedException(Throwable cause) {
        // The cause's message is the one the user sees.
        super(cause.getMessage(), cause);
    }
}
