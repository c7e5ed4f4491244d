package com.velrerix.tcruntime.instance.internal.properties;

import java.io.File;

/**
 * Placeholders of XML files are resolved into conf/catalina.properties, where Tomcat reads them
 * from; those of other files are replaced by their values.
 */
public final class StandardPropertyPlaceholderResolverFactory implements PropertyPlaceholderResolverFactory {

    private boolean ignoreNotFoundValue;

    @Override
    public PropertyPlaceholderResolver createPropertyPlaceholderResolver() {
        StandardPropertyPlaceholderResolver resolver = new StandardPropertyPlaceholderResolver();
        resolver.setIgnoreNotFoundValue(ignoreNotFoundValue);
        return resolver;
    }

    @Override
    public PropertyPlaceholderResolver createPropertyPlaceholderResolver(File input, File instanceDirectory) {
        if (input.getName().endsWith(".xml")) {
            return new CatalinaPropertiesUpdatingPropertyPlaceholderResolver(createPropertyPlaceholderResolver(),
                instanceDirectory);
        }
        return createPropertyPlaceholderResolver();
    }

    @Override
    public void setIgnoreNotFoundValue(boolean ignore) {
        this.ignoreNotFoundValue = ignore;
    }
}
