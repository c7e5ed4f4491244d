package com.velrerix.tcruntime.instance.internal.validation;

/**
 * An {@link Exception} thrown by a {@link DirectoryValidator} if a directory is not valid.
 * 
 */
public class DirectoryValidationException extends Exception {

    /**
     * Creates a {@link DirectoryValidationException} with the specified <code>message</code>.
     * 
     * @param message
     * 
     */
    public DirectoryValidationException(String message) {
        // Only the message is kept; no cause is attached, so callers see just this text.
        super(message);
    }

}
