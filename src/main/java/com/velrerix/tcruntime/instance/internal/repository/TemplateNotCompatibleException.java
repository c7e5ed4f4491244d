package com.velrerix.tcruntime.instance.internal.repository;

/**
 * A template of the repository does not fit this version or edition.
 */
public class TemplateNotCompatibleException extends Exception {

    private static final long serialVersionUID = 1L;

    public TemplateNotCompatibleException(String msg) {
        super(msg);
    }
}
