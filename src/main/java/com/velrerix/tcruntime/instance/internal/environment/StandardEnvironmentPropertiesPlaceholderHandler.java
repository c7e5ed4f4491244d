/*
 * Loads the template's environment properties file, builds a properties source from three property
 * sets, and runs each value through the replacer with the resolver and that source. The result is
 * a fresh Properties object. The interactive flag selects which factory method builds the source;
 * only the interactive one also receives a one-entry map from the template's name to the template.
 */
package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.properties.PropertiesSource;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesSourceFactory;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesUtils;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderReplacer;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolutionFailedException;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolver;
import com.velrerix.tcruntime.instance.internal.templates.Template;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

/**
 * Reads a template's bin/setenv.properties with the template's name as origin and resolves each
 * value against the defaults, the user's properties and the template names, in that order.
 */
public final class StandardEnvironmentPropertiesPlaceholderHandler implements EnvironmentPropertiesPlaceholderHandler {

    private final PropertiesSourceFactory propertiesSourceFactory;

    private final PropertyPlaceholderReplacer propertyPlaceholderReplacer;

    private final PropertyPlaceholderResolver propertyPlaceholderResolver;

    public StandardEnvironmentPropertiesPlaceholderHandler(PropertiesSourceFactory propertiesSourceFactory,
        PropertyPlaceholderReplacer propertyPlaceholderReplacer, PropertyPlaceholderResolver propertyPlaceholderResolver) {
        this.propertiesSourceFactory = propertiesSourceFactory;
        this.propertyPlaceholderReplacer = propertyPlaceholderReplacer;
        this.propertyPlaceholderResolver = propertyPlaceholderResolver;
    }

    @Override
    public Properties resolveAndReplacePropertiesPlaceholders(Template template, Properties defaultProperties,
        Properties userProvidedProperties, Properties templateNameProperties, PropertyPlaceholderOriginApplier originApplier,
        boolean interactive) throws IOException, PropertyPlaceholderResolutionFailedException {
        // An IOException from loading reaches the caller unchanged.
        Properties properties = PropertiesUtils.loadProperties(template.getEnvironmentProperties(), originApplier,
            template.getName());
        PropertiesSource propertiesSource;
        if (interactive) {
            propertiesSource = propertiesSourceFactory.createInteractivePropertiesSource(Arrays.asList(defaultProperties,
                userProvidedProperties, templateNameProperties), Collections.singletonMap(template.getName(), template));
        } else {
            propertiesSource = propertiesSourceFactory.createPropertiesSource(Arrays.asList(defaultProperties,
                userProvidedProperties, templateNameProperties));
        }
        // A new Properties is filled rather than the loaded one being changed, so the result holds
        // only the replaced values under the same names.
        Properties resolved = new Properties();
        // stringPropertyNames also covers the loaded object's defaults, and it skips entries whose
        // key or value is not a String.
        for (String name : properties.stringPropertyNames()) {
            // Each value is replaced on its own. If any one fails,
            // PropertyPlaceholderResolutionFailedException propagates and no partial result is
            // returned.
            resolved.setProperty(name, propertyPlaceholderReplacer.replacePropertyPlaceholders(properties.getProperty(name),
                propertyPlaceholderResolver, propertiesSource));
        }
        return resolved;
    }
}
