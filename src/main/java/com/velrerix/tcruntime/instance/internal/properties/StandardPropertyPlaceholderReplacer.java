/*
 * Scans left to right, copying the text between placeholders and appending each resolved value in
 * place of its placeholder.
 */
package com.velrerix.tcruntime.instance.internal.properties;

/**
 * Finds each outermost "${...}" (a default may hold further placeholders) and hands it whole to the
 * resolver.
 */
public final class StandardPropertyPlaceholderReplacer implements PropertyPlaceholderReplacer {

    @Override
    public String replacePropertyPlaceholders(String input, PropertyPlaceholderResolver resolver,
        PropertiesSource properties) throws PropertyPlaceholderResolutionFailedException {
        if (input == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int position = 0;
        int start;
        while ((start = input.indexOf("${", position)) != -1) {
            int end = findEnd(input, start);
            // An "${" with no matching brace ends the scan; it and everything after it are copied
            // unchanged.
            if (end == -1) {
                break;
            }
            String placeholder = input.substring(start, end + 1);
            result.append(input, position, start);
            try {
                result.append(resolver.resolvePropertyPlaceholder(placeholder, properties, null).getValue());
            } catch (IgnorePropertyValueNotFoundException e) {
                result.append(placeholder);
            }
            position = end + 1;
        }
        result.append(input.substring(position));
        return result.toString();
    }

    /**
     * For "${a:${b}}" starting at 0, depth rises to 1 at index 0 and to 2 at index 4. It falls to
     * 1 at the '}' at 7 and to 0 at 8, so 8 is returned and the whole string is one placeholder.
     */
    private int findEnd(String input, int start) {
        int depth = 0;
        for (int i = start; i < input.length(); i++) {
            if (input.startsWith("${", i)) {
                depth++;
                i++;
            } else if (input.charAt(i) == '}' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }
}
