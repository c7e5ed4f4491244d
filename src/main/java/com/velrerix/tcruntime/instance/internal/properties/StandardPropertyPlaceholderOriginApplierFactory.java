/*
 * Builds appliers that prefix placeholder names with an origin, leaving alone the names held in
 * the given default properties.
 */
package com.velrerix.tcruntime.instance.internal.properties;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandardPropertyPlaceholderOriginApplierFactory implements PropertyPlaceholderOriginApplierFactory {

    /**
     * Group 1 is the name after "${" up to the first ':', '}', '{' or '$'. So a default value and
     * the closing brace stay outside the match and are copied through unchanged.
     */
    private static final Pattern PLACEHOLDER_NAME = Pattern.compile("\\$\\{([^\\$:\\{\\}]+)");

    @Override
    public PropertyPlaceholderOriginApplier createPropertyPlaceholderOriginApplier(final Properties defaultProperties) {
        return new PropertyPlaceholderOriginApplier() {

            @Override
            public String applyOriginToPlaceholders(String contents, String origin) {
                StringBuffer result = new StringBuffer();
                Matcher matcher = PLACEHOLDER_NAME.matcher(contents);
                while (matcher.find()) {
                    String name = matcher.group(1).trim();
                    // Defaults, names already carrying the origin and upper-case (environment)
                    // names stay as they are.
                    if (defaultProperties.containsKey(name) || name.startsWith(origin + ".")
                        || name.toUpperCase().equals(name)) {
                        matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group()));
                    } else {
                        // For origin "nio", "${http.port:8080}" becomes "${nio.http.port:8080}".
                        // quoteReplacement stops '$' from being read as a group reference, and
                        // because the name is trimmed, "${ x}" becomes "${nio.x}".
                        matcher.appendReplacement(result, Matcher.quoteReplacement("${" + origin + "." + name));
                    }
                }
                matcher.appendTail(result);
                return result.toString();
            }
        };
    }
}
