/*
 * Base of placeholder resolution failures; one constructor takes a message and the other wraps a
 * cause.
 */
package com.velrerix.tcruntime.instance.internal.properties;

public class PropertyPlaceholderResolutionFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public PropertyPlaceholderResolutionFailedException(String message) {
        super(message);
    }

    public PropertyPlaceholderResolutionFailedException(Throwable cause) {
        super(cause);
    }
}
