package com.velrerix.tcruntime.instance.internal.instances;

/**
 * Exception thrown when no console is found.
 */
public class ConsoleNotFoundException extends InstanceException {

    /**
     * @param message The message.
     */
    public ConsoleNotFoundException(String message) {
        // Takes a message only; no underlying cause can be attached.
        super(message);
    }

}
