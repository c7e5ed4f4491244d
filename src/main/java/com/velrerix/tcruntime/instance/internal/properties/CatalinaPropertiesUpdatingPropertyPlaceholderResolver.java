/*
 * Resolves placeholders through the superclass, then records each resolved value in the instance's
 * conf/catalina.properties and hands back ${name} in place of the value. A property map shared
 * across calls, guarded by a private monitor, makes sure each name is written only once. Resolving
 * the same name again with the same value writes nothing, while a different value fails the
 * resolution.
 */
package com.velrerix.tcruntime.instance.internal.properties;

import com.velrerix.tcruntime.instance.internal.templates.PropertiesConfigurationFragmentApplicator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;

final class CatalinaPropertiesUpdatingPropertyPlaceholderResolver extends
    CatalinaPropertiesAwarePropertyPlaceholderResolver {

    private final File catalinaProperties;

    /**
     * Maps each property name to the first value written for it; it is read and changed only while
     * holding monitor.
     */
    private final Map<String, String> seenProperties = new HashMap<String, String>();

    private final Object monitor = new Object();

    public CatalinaPropertiesUpdatingPropertyPlaceholderResolver(PropertyPlaceholderResolver delegate, File instanceDir) {
        super(delegate);
        this.catalinaProperties = new File(instanceDir, "conf/catalina.properties");
    }

    @Override
    protected Property doResolvePropertyPlaceholder(String placeholder, PropertiesSource unresolvedProperties)
        throws PropertyPlaceholderResolutionFailedException {
        Property property = super.doResolvePropertyPlaceholder(placeholder, unresolvedProperties);
        String name = property.getName();
        String value = property.getValue();
        // A placeholder kept as it is, such as ${catalina.base}, is not written.
        if (value.equals(String.format("${%s}", name))) {
            return property;
        }

        // The check and the file write happen under one lock, so two resolutions of the same name
        // cannot both write or record conflicting values.
        synchronized (monitor) {
            if (!seenProperties.containsKey(name)) {
                seenProperties.put(name, value);

                Property catalinaProperty = new Property(name, value);
                try {
                    PropertiesConfigurationFragmentApplicator.applyPropertyToTargetFile(catalinaProperty,
                        catalinaProperties);
                } catch (ConfigurationException e) {
                    throw new PropertyPlaceholderResolutionFailedException(e);
                }
            } else if (!seenProperties.get(name).equals(value)) {
                throw new PropertyPlaceholderResolutionFailedException(String.format(
                    "Cannot reset property '%s' from value '%s' to value '%s'", name, seenProperties.get(name), value));
            }
        }

        // Both first and repeated resolutions return ${name}, so the caller refers to the entry in
        // catalina.properties instead of holding the literal value.
        return new Property(name, String.format("${%s}", name));
    }
}
