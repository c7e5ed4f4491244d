/*
 * Checked exception that carries only a message.
 */
package com.velrerix.tcruntime.instance.internal.runtimes;

public class RuntimeManagerException extends Exception {
    public RuntimeManagerException(String message) {
        super(message);
    }
}
