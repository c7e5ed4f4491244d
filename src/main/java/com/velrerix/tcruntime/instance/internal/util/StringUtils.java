package com.velrerix.tcruntime.instance.internal.util;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class StringUtils {
    static final String LINE_END = System.getProperty("line.separator");

    /**
     * Compiles the string set into one, line-separated string.
     *
     * @param stringSet
     * @param marker
     * @return Provided stringSet as one single line-separated string.
     */
    public static String makeList(Set<String> stringSet, String marker) {
        StringBuilder sbStr = new StringBuilder();
        int i = 0;
        for (String s : stringSet) {
            if (i++ > 0) {
                sbStr.append(LINE_END);
            }
            sbStr.append(marker + s);
        }

        return sbStr.toString();
    }

    /**
     * Null and empty entries are skipped, and marker separates items rather than prefixing them:
     * ["a", "", "b"] with ", " gives "a, b". No usable entries gives "".
     */
    public static String makeList(List<String> strings, String marker) {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        for (String s : strings) {
            if (s == null || s.isEmpty()) {
                continue;
            }

            if (i == 0) {
                stringBuilder.append(s);
            } else {
                stringBuilder.append(marker).append(s);
            }

            i++;
        }

        return stringBuilder.toString();
    }

    /**
     * @param strings
     * @return Length of the longest string in @param strings.
     */
    public static int getMaxStringLength(Set<String> strings) {
        // An empty set gives 0.
        int maxLength = 0;

        for (final String commandName : strings) {
            int commandNameLength = commandName.length();
            if (commandNameLength > maxLength) {
                maxLength = commandNameLength;
            }
        }
        return maxLength;
    }

    /**
     * Returns a string representation of {@code stringArray}.
     * The enclosing brackets are removed and each comma is replaced by a space.
     *
     * @param stringArray
     * @return Array of strings as one String separated by spaces.
     */
    public static String arrayToListSeparatedBySpaces(String[] stringArray) {
        // {"a", "b"} becomes "[a, b]", then "a  b" with two spaces, since the comma turns into a
        // space beside the existing one. Brackets and commas inside elements are removed too.
        return Arrays.toString(stringArray).replaceAll("[\\[\\]]", "").replaceAll(",", " ");
    }

    /**
     *
     * @return true if {@code testString} equals null or it is empty.
     */
    public static boolean isNullOrEmpty(String testString) {
        return testString == null || testString.isEmpty();
    }

    /**
     * @param text
     * @param pattern
     *            with optional wildcards or ? question marks,
     *            e.g. "tcserver", "tcServer*",  or "tcServer?", "-opts="
     * @return true when the whole {@code text} matches {@code pattern}, false otherwise.
     */
    public static boolean matchWildcard(String text, String pattern) {
        // The pattern becomes a regex with only '.' escaped, so other regex characters keep their
        // meaning. '?' matches zero or one character: "tcServer?" matches "tcServer" and
        // "tcServer1". The whole text must match.
        return text.matches(pattern
                .replace(".", "\\.")
                .replace("?", ".?")
                .replace("*", ".*?"));
    }
}
