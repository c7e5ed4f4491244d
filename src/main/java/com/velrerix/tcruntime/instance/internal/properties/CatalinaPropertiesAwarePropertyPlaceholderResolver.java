/*
 * Forwards each placeholder to the delegate through doResolvePropertyPlaceholder, the hook that
 * subclasses override. The class adds no lookup of its own.
 */
package com.velrerix.tcruntime.instance.internal.properties;

/**
 * Resolves through a delegate; subclasses see each resolved property in doResolvePropertyPlaceholder.
 */
class CatalinaPropertiesAwarePropertyPlaceholderResolver extends AbstractPropertyPlaceholderResolver {

    private final PropertyPlaceholderResolver delegate;

    CatalinaPropertiesAwarePropertyPlaceholderResolver(PropertyPlaceholderResolver delegate) {
        this.delegate = delegate;
    }

    @Override
    public Property resolvePropertyPlaceholder(String placeholder, PropertiesSource properties, String propertyOrigin)
        throws PropertyPlaceholderResolutionFailedException {
        // The origin argument is dropped here, so the delegate always receives null as the origin.
        return doResolvePropertyPlaceholder(placeholder, properties);
    }

    protected Property doResolvePropertyPlaceholder(String placeholder, PropertiesSource unresolvedProperties)
        throws PropertyPlaceholderResolutionFailedException {
        // Returns whatever the delegate resolves, and the delegate's exceptions pass through
        // unchanged.
        return delegate.resolvePropertyPlaceholder(placeholder, unresolvedProperties, null);
    }
}
