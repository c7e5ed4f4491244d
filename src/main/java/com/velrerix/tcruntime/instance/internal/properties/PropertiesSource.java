package com.velrerix.tcruntime.instance.internal.properties;

/**
 * The values that property placeholders are resolved against.
 */
public interface PropertiesSource {

    /**
     * @return the value of the named property, else the given default (which may be null)
     */
    String getProperty(String name, String defaultValue);
}
