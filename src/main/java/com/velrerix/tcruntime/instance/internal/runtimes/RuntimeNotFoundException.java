/*
 * Checked exception with a message only; its fixed serial version keeps serialized forms
 * compatible.
 */
package com.velrerix.tcruntime.instance.internal.runtimes;

public class RuntimeNotFoundException extends Exception {
    private static final long serialVersionUID = -8230378564762409465L;

	public RuntimeNotFoundException(String message) {
        super(message);
    }
}
