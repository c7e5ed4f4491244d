/*
 * Extends Throwable rather than Exception, so it is checked and carries only a message.
 */
package com.velrerix.tcruntime.instance.internal.util;

public class TemplateDirectoryExistsException extends Throwable {

    public TemplateDirectoryExistsException(String msg) {
        super(msg);
    }

}
