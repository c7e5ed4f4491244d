/*
 * Checked throwable with a message, thrown by getTemplate when a template fails the version check.
 */
package com.velrerix.tcruntime.instance.internal.repository;

public class TemplateNotCompatibleException extends Throwable  {

    public TemplateNotCompatibleException(String message) {
        super(message);
    }

}
