package com.velrerix.tcruntime.instance.internal.properties;

/**
 * A placeholder has no value, and missing values are to be ignored: the placeholder stays as it is.
 */
public final class IgnorePropertyValueNotFoundException extends NoPropertyValueProvidedException {

    private static final long serialVersionUID = 1L;

    public IgnorePropertyValueNotFoundException(String propertyName) {
        super(propertyName);
    }
}
