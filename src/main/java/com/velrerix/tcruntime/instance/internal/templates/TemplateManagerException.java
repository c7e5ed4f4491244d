/*
 * Checked failure reported by template installation, carrying only a message.
 */
package com.velrerix.tcruntime.instance.internal.templates;

public class TemplateManagerException extends Exception {

    public TemplateManagerException(String message) {
        super(message);
    }
}
