package com.velrerix.tcruntime.instance.internal.properties;

/**
 * Base of the resolvers.
 */
public abstract class AbstractPropertyPlaceholderResolver implements PropertyPlaceholderResolver {

    /**
     * The property name of a placeholder, without surrounding white space.
     */
    protected String filterName(String name) {
        return name.trim();
    }
}
