package com.velrerix.tcruntime.instance.internal.properties;

public interface PropertyPlaceholderReplacer {

    /**
     * @return the input with each placeholder replaced by the value the resolver gives for it
     */
    String replacePropertyPlaceholders(String input, PropertyPlaceholderResolver resolver, PropertiesSource properties)
        throws PropertyPlaceholderResolutionFailedException;
}
