package com.velrerix.tcruntime.instance.internal.instanceconfig;

/**
 * Thrown when there is an error with the instance configuration properties file.
 */
public class InstanceConfigurationPropertiesException extends Exception {

    /**
     * Keeps the exception as the cause; the string constructor carries only a message.
     */
    public InstanceConfigurationPropertiesException(Exception exception) {
        super(exception);
    }

    public InstanceConfigurationPropertiesException(String message) {
        super(message);
    }
}
