/*
 * Builds PropertiesSource lookups over a list of Properties, walking the list in order and
 * recording each hit in UsedProperties. A plain source then falls back to the caller's default. An
 * interactive one prompts on the console and stores the answer in the first Properties, where
 * later lookups find it. One reader over the input stream is kept across prompts.
 */
package com.velrerix.tcruntime.instance.internal.properties;

import com.velrerix.tcruntime.instance.internal.templates.Template;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Sources look the name up in each properties in turn; the names found are put into the used
 * properties. The interactive source asks for the others on the console, with the prompt the
 * template's configuration-prompts bundle gives for the name without its template prefix.
 */
public final class StandardPropertiesSourceFactory implements PropertiesSourceFactory {

    private final IndentingPrintStream out;

    private final InputStream in;

    private final StandardUsedPropertyLogger usedPropertyLogger;

    private final UsedProperties usedProperties;

    /**
     * Created on the first prompt and reused, because a fresh BufferedReader each time could read
     * ahead and lose lines meant for later prompts.
     */
    private BufferedReader reader;

    public StandardPropertiesSourceFactory(IndentingPrintStream out, InputStream in,
        StandardUsedPropertyLogger usedPropertyLogger, UsedProperties usedProperties) {
        this.out = out;
        this.in = in;
        this.usedPropertyLogger = usedPropertyLogger;
        this.usedProperties = usedProperties;
    }

    @Override
    public PropertiesSource createPropertiesSource(List<Properties> properties) {
        return createInteractivePropertiesSource(properties, null);
    }

    @Override
    public PropertiesSource createInteractivePropertiesSource(final List<Properties> properties,
        final Map<String, Template> templatesByName) {
        return new PropertiesSource() {

            @Override
            public String getProperty(String name, String defaultValue) {
                for (Properties candidate : properties) {
                    String value = candidate.getProperty(name);
                    if (value != null) {
                        // Only names found in the list are recorded here; prompted answers go to
                        // the used-property logger instead.
                        if (usedProperties != null) {
                            usedProperties.put(name);
                        }
                        return value;
                    }
                }
                if (templatesByName == null) {
                    return defaultValue;
                }
                String value = prompt(name, defaultValue, templatesByName);
                // The answer is kept, so the same name is asked for once.
                if (value != null) {
                    // Requires a non-empty list. The answer, even when it is just the default,
                    // lands in the first Properties, so the next lookup of this name finds it and
                    // does not prompt again.
                    properties.get(0).setProperty(name, value);
                    if (usedPropertyLogger != null) {
                        usedPropertyLogger.log(name, value);
                    }
                }
                return value;
            }
        };
    }

    private String prompt(String name, String defaultValue, Map<String, Template> templatesByName) {
        // For "nio.http.port", dot is 3, the template looked up is "nio" and the bundle key is
        // "http.port". A name without a dot, or starting with one, gets no template and is shown
        // as it is.
        int dot = name.indexOf('.');
        Template template = dot > 0 ? templatesByName.get(name.substring(0, dot)) : null;
        String text = name;
        if (template != null) {
            ResourceBundle bundle = template.getResourceBundle(Locale.getDefault());
            try {
                text = bundle == null ? name : bundle.getString(name.substring(dot + 1));
            } catch (MissingResourceException e) {
                text = name;
            }
        }
        // With default 8080 the prompt is "<text> [8080]: "; without a default it is "<text>: ".
        out.print(defaultValue == null ? String.format("%s: ", text) : String.format("%s [%s]: ", text, defaultValue));
        try {
            if (reader == null) {
                reader = new BufferedReader(new InputStreamReader(in));
            }
            String answer = reader.readLine();
            // End of input, a blank line and a read failure all yield the default; other answers
            // are trimmed.
            return answer == null || answer.trim().isEmpty() ? defaultValue : answer.trim();
        } catch (IOException e) {
            return defaultValue;
        }
    }
}
