package com.velrerix.tcruntime.instance.internal.properties;

import com.velrerix.tcruntime.instance.internal.templates.Template;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Creates the sources placeholders are resolved against; the first properties in the list that
 * hold a name win.
 */
public interface PropertiesSourceFactory {

    PropertiesSource createPropertiesSource(List<Properties> properties);

    /**
     * A value found nowhere is asked for on the console, with the prompt of the template it
     * belongs to.
     */
    PropertiesSource createInteractivePropertiesSource(List<Properties> properties, Map<String, Template> templatesByName);
}
