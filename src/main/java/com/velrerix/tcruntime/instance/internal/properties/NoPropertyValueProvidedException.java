/*
 * Signals that a placeholder's property had no value, keeping the property name alongside the
 * formatted message.
 */
package com.velrerix.tcruntime.instance.internal.properties;

/**
 * A placeholder has no value and no default.
 */
public class NoPropertyValueProvidedException extends PropertyPlaceholderResolutionFailedException {

    private static final long serialVersionUID = 1L;

    private final String propertyName;

    public NoPropertyValueProvidedException(String propertyName) {
        super(String.format("No value provided for property '%s'", propertyName));
        // Kept as its own field, so the name can be read without parsing the message.
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
