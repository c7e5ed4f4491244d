package com.velrerix.tcruntime.instance.internal.properties;

/**
 * Resolves one whole placeholder such as "${name}" or "${name:default}".
 */
public interface PropertyPlaceholderResolver {

    Property resolvePropertyPlaceholder(String placeholder, PropertiesSource properties, String propertyOrigin)
        throws PropertyPlaceholderResolutionFailedException;
}
