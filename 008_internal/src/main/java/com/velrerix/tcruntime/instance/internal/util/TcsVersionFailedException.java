/*
 * Checked exception, since it extends Exception, with the four usual constructors: none, message,
 * message with cause, or cause alone.
 */
package com.velrerix.tcruntime.instance.internal.util;

public class TcsVersionFailedException extends Exception {

    public TcsVersionFailedException() {
    }

    public TcsVersionFailedException(String message) {
        super(message);
    }

    public TcsVersionFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    public TcsVersionFailedException(Throwable cause) {
        super(cause);
    }

}
