package com.velrerix.tcruntime.instance.internal.templates;

public final class TemplateApplicationFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public TemplateApplicationFailedException(String message) {
        super(message);
    }

    public TemplateApplicationFailedException(Throwable cause) {
        super(cause);
    }
}
