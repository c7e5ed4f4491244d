package com.velrerix.tcruntime.instance.internal.properties;

import java.io.File;

public interface PropertyPlaceholderResolverFactory {

    PropertyPlaceholderResolver createPropertyPlaceholderResolver();

    /**
     * The resolver for the placeholders of one file of an instance.
     */
    PropertyPlaceholderResolver createPropertyPlaceholderResolver(File input, File instanceDirectory);

    /**
     * Resolvers created afterwards leave placeholders without a value as they are.
     */
    void setIgnoreNotFoundValue(boolean ignore);
}
