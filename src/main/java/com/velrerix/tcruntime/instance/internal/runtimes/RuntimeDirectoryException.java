/*
 * Checked exception that carries only a message and no cause.
 */
package com.velrerix.tcruntime.instance.internal.runtimes;

public class RuntimeDirectoryException extends Exception {
    public RuntimeDirectoryException(String message) {
        super(message);
    }
}
