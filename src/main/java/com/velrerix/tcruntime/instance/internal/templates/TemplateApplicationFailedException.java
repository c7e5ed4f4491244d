package com.velrerix.tcruntime.instance.internal.templates;

public final class TemplateApplicationFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public TemplateApplicationFailedException(String message) {
        super(message);
    }

    public TemplateApplicationFailedException(Throwable cause) {
        // The cause's message is the one the user sees.
        super(cause.getMessage(), cause);
    }
}
