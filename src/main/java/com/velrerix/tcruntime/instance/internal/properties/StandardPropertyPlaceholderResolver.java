package com.velrerix.tcruntime.instance.internal.properties;

import java.security.SecureRandom;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves ${name} and ${name:default} placeholders against a PropertiesSource, following nested
 * and chained references in turn.
 */
final class StandardPropertyPlaceholderResolver extends AbstractPropertyPlaceholderResolver {

    private static final Logger logger = Logger.getLogger(StandardPropertyPlaceholderResolver.class.getName());

    /**
     * Group 1 is the name and group 2 the optional default; neither may contain '$', '{' or '}'.
     * For example, "${port:8080}" gives name "port" and default "8080". In "${a:${b}}" only the
     * inner "${b}" matches at first, and the outer one matches after it is replaced.
     */
    private static final Pattern PROPERTY_PLACEHOLDER_PATTERN = Pattern
        .compile("\\$\\{([^\\$:\\{\\}]+):?([^\\$\\{\\}]+)?\\}");

    private static final String RANDOM = "RANDOM";

    private static final String EMPTY = "EMPTY";

    private static final int DEFAULT_RANDOM_SIZE = 32;

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    private boolean ignoreNotFoundValue;

    /**
     * @see PropertyPlaceholderResolver#resolvePropertyPlaceholder(String, PropertiesSource, String)
     * @throws PropertyPlaceholderResolutionFailedException
     */
    @Override
    public Property resolvePropertyPlaceholder(String input, PropertiesSource properties, String propertyOrigin)
        throws PropertyPlaceholderResolutionFailedException {
        // The input must be a single whole placeholder; anything else is rejected.
        if (input.startsWith("${") && input.endsWith("}")) {

            String propertyName = resolve(escapeBackslashes(input.substring(2, input.length() - 1)),
                properties, new Stack<String>(), new Stack<Integer>());

            // Only the text before a colon that is not the first character is kept as the name, so
            // "port:8080" gives "port".
            int colonIndex = propertyName.indexOf(':');
            // handle defaults
            if (colonIndex > 0) propertyName = propertyName.substring(0, colonIndex);

            String value = resolve(input, properties, new Stack<String>(), new Stack<Integer>());

            return new Property(propertyName, value);
        } else {
            throw new PropertyPlaceholderResolutionFailedException("'" + input + "' is not a valid property placeholder");
        }
    }

    private String escapeBackslashes(String substring) {
        return substring.replace("\\", "\\\\");
    }

    /**
     * Replaces the first property placeholder found in the input with its value, falling back to its default, and
     * resolves the result again until no further replacement is made or the remaining text can be resolved via the
     * environment. A placeholder that can be resolved via the environment is left as-is.
     * <p>
     * The names of the resolved properties are kept on a stack which is used to detect cycles, beside the length
     * of the text that followed each replaced placeholder.
     * 
     * @param input
     * @param properties
     * @param referencedProperties
     * @param tailLengths
     * @see PropertyPlaceholderResolver#resolvePropertyPlaceholder(String, PropertiesSource, String)
     * @throws PropertyPlaceholderResolutionFailedException
     */
    private String resolve(String input, PropertiesSource properties, Stack<String> referencedProperties,
        Stack<Integer> tailLengths) throws PropertyPlaceholderResolutionFailedException {

        StringBuffer resultBuffer = new StringBuffer();
        Matcher matcher = PROPERTY_PLACEHOLDER_PATTERN.matcher(input);

        boolean replacementMade = false;
        if (matcher.find()) {
            String propertyName = filterName(matcher.group(1));

            // A cycle is reported when a placeholder names a property on the stack and lies in the
            // text that replaced it, i.e. ends no later than that text did.
            for (int i = 0; i < referencedProperties.size(); i++) {
                if (referencedProperties.get(i).equals(propertyName) && input.length() - matcher.end() >= tailLengths.get(i))
                    throw new PropertyPlaceholderResolutionFailedException(
                        formatPropertyCycleMessage(referencedProperties, propertyName));
            }

            String defaultValue = getDefaultValue(matcher);

            // An absent property with a default yields the default, so null here means neither a
            // value nor a default exists.
            String value = properties.getProperty(propertyName, defaultValue);

            // Upper-case names that the environment can supply are not replaced with a property
            // value here; the input text is kept instead.
            if (value == null && canPropertyBeResolveViaEnvironment(propertyName)) {
                logger.log(Level.FINE, String.format("Resolved '%s' via Environment. Leaving as-is", propertyName));
                value = input;
            } else if (value == null) {
                value = defaultValue;
                if (value == null) {
                    // With the flag set, a missing value raises the ignorable variant of the
                    // exception.
                    if (ignoreNotFoundValue) {
                        throw new IgnorePropertyValueNotFoundException(propertyName);
                    }
                    throw new NoPropertyValueProvidedException(propertyName);
                }
            }

            // appendReplacement treats '$' and '\' as group references and escapes, so the value
            // is escaped to be inserted literally.
            matcher.appendReplacement(resultBuffer, escapeDollarsAndBackslashes(value));

            // A placeholder whose value is itself, such as ${catalina.base}, is kept as it is.
            replacementMade = !value.equals(matcher.group());

            // Each push is matched by the pop after the recursive call, so the stacks hold only
            // the replacements made on the text currently being resolved.
            if (replacementMade) {
                referencedProperties.push(propertyName);
                tailLengths.push(input.length() - matcher.end());
            }
        }

        matcher.appendTail(resultBuffer);

        // if the string isn't fully resolved (canPropertyBeResolveViaEnvironment)
        // continue to resolve
        final String result;
        // Resolution repeats on the result until no placeholder is replaced or the result counts
        // as resolvable from the environment.
        if (replacementMade && !canPropertyBeResolveViaEnvironment(resultBuffer.toString())) {
            result = resolve(resultBuffer.toString(), properties, referencedProperties, tailLengths);
            // balances the push made for this replacement
            referencedProperties.pop();
            tailLengths.pop();
        } else {
            result = resultBuffer.toString();
        }

        return result;
    }

    private boolean canPropertyBeResolveViaEnvironment(String propertyName) {
        // Be lenient towards placeholders not defined, they might be resolved via the environment
        if (propertyName == null || propertyName.isEmpty()) {
            return false;
        }

        // only upper-case names are looked up in the environment
        if (!propertyName.toUpperCase().equals(propertyName)) {
            return false;
        }

        logger.log(Level.FINE, String.format("Searching env for %s", propertyName));

        // try to resolve to an environment variable
        String envKey = propertyName.replaceAll("\\.", "_").toUpperCase();

        String envValue = System.getenv(envKey);
        // An environment value of the literal text "null" counts as unset.
        if (envValue != null && !envValue.equals("null")) {
            logger.log(Level.FINE, String.format("Found '%s' for '%s'", envValue, propertyName));
            return true;
        }

        // try to resolve a default nested property
        Matcher matcher = PROPERTY_PLACEHOLDER_PATTERN.matcher(envKey);
        // If the key still holds a placeholder, the name inside it is looked up in the environment
        // instead.
        if (matcher.find()) {
            String unresolvedPropertyName = matcher.group(1);

            logger.log(Level.FINE, String.format("Found '%s' for '%s'", unresolvedPropertyName, propertyName));

            envValue = System.getenv(unresolvedPropertyName.toUpperCase());

            if (envValue == null) {
                return false;
            } else {
                logger.log(Level.FINE, String.format("Resolved to %s", envValue));
                return true;
            }
        }
        return false;
    }

    private String getDefaultValue(Matcher defaultValueMatcher) {
        String rawValue = defaultValueMatcher.group(2);

        final String defaultValue;
        if (rawValue == null) {
            defaultValue = null;
        } else if (RANDOM.equals(rawValue)) {
            // Gives a length from 32 to 63.
            int size = SECURE_RANDOM.nextInt(DEFAULT_RANDOM_SIZE) + DEFAULT_RANDOM_SIZE;
            defaultValue = randomString(size);
        } else if (EMPTY.equals(rawValue)) {
            defaultValue = "";
        } else {
            defaultValue = rawValue;
        }

        return defaultValue;
    }

    private String escapeDollarsAndBackslashes(String value) {
        // Backslashes are doubled before '$' is escaped, so the backslashes added for '$' are not
        // doubled again.
        return value.replace("\\", "\\\\").replace("$", "\\$");
    }

    /**
     * Formats a message showing a cycle in a chain of property resolution.
     * 
     * @param visitState the chain of resolved properties.
     * @param lastProperty the final property in the chain that caused the cycle to be detected.
     * @return the formatted message.
     */
    private String formatPropertyCycleMessage(Stack<String> visitState, String lastProperty) {
        StringBuilder message = new StringBuilder();
        message.append("Circular reference in property definitions: ");
        // A Stack iterates from bottom to top, so names print in the order they were resolved, for
        // example "a -> b -> a".
        for (String name : visitState) {
            message.append(name).append(" -> ");
        }

        message.append(lastProperty);

        return message.toString();
    }

    private String randomString(int length) {
        StringBuffer sb = new StringBuffer();
        while (sb.length() < length) {
            // nextInt(25) + 97 gives codes 97 to 121, the letters 'a' to 'y'.
            char c = (char) (SECURE_RANDOM.nextInt(25) + 97);
            sb.append(c);
        }
        return sb.toString();
    }

    void setIgnoreNotFoundValue(boolean ignore) {
        this.ignoreNotFoundValue = ignore;
    }

}
