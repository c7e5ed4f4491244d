/*
 * Checked failure for a template that could not be found or fetched.
 */
package com.velrerix.tcruntime.instance.internal.templates;

public class TemplateNotFoundException extends Exception {

    public TemplateNotFoundException(String message) {
        super(message);
    }
}
