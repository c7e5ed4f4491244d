/*
 * Selects the property names that belong to a prefix and apply to the given OS family, VM
 * architecture and VM name, returned in order of their trailing number. A name matches when it is
 * the prefix followed by optional dot-separated qualifiers and a final numeric segment. A
 * qualifier that equals a constant of one of the three enums limits the entry to that constant.
 * Sorting uses the numeric suffix first, then the text before it.
 */
package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.util.OsFamily;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmArchitecture;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmName;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PropertiesUtils {

    private PropertiesUtils() {

    }

    public static SortedSet<String> getMatchingNumericallySuffixedPropertyNames(String propertyNamePrefix, OsFamily osFamily, VmArchitecture vmArchitecture, VmName vmName,
        Properties properties) {
        SortedSet<String> propertyNames = new TreeSet<String>(new NumericallySuffixedPropertyNameComparator());
        // For prefix java.opt, the key java.opt.3 matches with group 1 '.3', and java.opt.abc.2
        // matches with group 1 '.abc.2'.
        Pattern pattern = Pattern.compile(String.format(PROPERTY_FORMAT, propertyNamePrefix));
        Set<Object> keys = properties.keySet();
        for (Object key : keys) {
            Matcher matcher = pattern.matcher((String) key);
            if (matcher.find() && isValidOsArchitectureAndName(matcher, osFamily, vmArchitecture, vmName)) {
                propertyNames.add((String) key);
            }
        }
        return propertyNames;
    }

    private static boolean isValidOsArchitectureAndName(Matcher matcher, OsFamily osFamily, VmArchitecture vmArchitecture, VmName vmName) {
        // Splitting '.abc.2' gives an empty first token, 'abc' and '2'. For each dimension the
        // entry is rejected only when it names some constant of that enum but not the current one.
        // Naming no constant leaves that dimension unrestricted.
        String[] tokens = matcher.group(1).split("\\.");
        if (isSpecific(tokens, OsFamily.values()) && !contains(osFamily.toString(), tokens)) {
            return false;
        }
        if (isSpecific(tokens, VmArchitecture.values()) && !contains(vmArchitecture.toString(), tokens)) {
            return false;
        }
        if (isSpecific(tokens, VmName.values()) && !contains(vmName.toString(), tokens)) {
            return false;
        }
        return true;
    }

    private static boolean isSpecific(String[] tokens, Enum<?>[] candidates) {
        // True when any token equals the toString of any constant, meaning the entry is qualified
        // for that dimension.
        for (Enum<?> candidate : candidates) {
            if (contains(candidate.toString(), tokens)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String value, String[] candidates) {
        for (String candidate : candidates) {
            if (value.equals(candidate)) {
                return true;
            }
        }
        return false;
    }

    private static final String PROPERTY_FORMAT = "^%s(\\.[\\d]+|\\.(.*)\\.[\\d]+)";

    private static final class NumericallySuffixedPropertyNameComparator implements Comparator<String>, Serializable {

        private static final long serialVersionUID = -6481284648994219468L;

        private NumericallySuffixedPropertyNameComparator() {

        }

        public int compare(String o1, String o2) {
            // Orders by numeric suffix first, so a.b.2 sorts before a.10. Ties fall back to the
            // text up to the last dot, so distinct keys with the same index both stay in the
            // TreeSet.
            int comparison = extractNumericSuffix(o1) - extractNumericSuffix(o2);
            if (comparison == 0) {
                comparison = extractPropertyName(o1).compareTo(extractPropertyName(o2));
            }
            return comparison;
        }

        private int extractNumericSuffix(String string) {
            int index = string.lastIndexOf('.') + 1;
            return Integer.parseInt(string.substring(index));
        }

        private String extractPropertyName(String string) {
            int index = string.lastIndexOf('.') + 1;
            // Keeps the text up to and including the last dot, for example 'java.opt.' for
            // 'java.opt.7'.
            return string.substring(0, index);
        }

    }

}
