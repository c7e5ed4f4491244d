/*
 * Contract for reading one template's environment properties and returning them with placeholders
 * resolved against default, user-provided and template-name properties.
 */
package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplier;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderResolutionFailedException;
import com.velrerix.tcruntime.instance.internal.templates.Template;

import java.io.IOException;
import java.util.Properties;

/**
 * I/O failures and resolution failures are thrown as two separate checked exceptions, not wrapped
 * into one.
 */
public interface EnvironmentPropertiesPlaceholderHandler {

    /**
     * @return the template's bin/setenv.properties with their placeholders resolved
     */
    Properties resolveAndReplacePropertiesPlaceholders(Template template, Properties defaultProperties,
        Properties userProvidedProperties, Properties templateNameProperties, PropertyPlaceholderOriginApplier originApplier,
        boolean interactive) throws IOException, PropertyPlaceholderResolutionFailedException;
}
