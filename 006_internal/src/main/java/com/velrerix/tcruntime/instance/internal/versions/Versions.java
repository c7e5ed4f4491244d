/*
 * Keeps a map from version strings to their root directories, built from a given map and
 * optionally extended by scanning a directory for "tomcat-" subdirectories. Lookups, listing and
 * latest-version queries all read the same map, so versions added by addFromDirectory show up in
 * every later query. Iteration follows plain string order, while "latest" choices use the
 * part-by-part VERSION_ORDER.
 */
package com.velrerix.tcruntime.instance.internal.versions;

import java.io.File;
import java.math.BigInteger;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class Versions {

    private final SortedMap<String, File> versions;

    /**
     * Orders versions part by part, numerically where both parts are numbers, so "7.0.42" comes
     * after "7.0.9" and "10.0" after "9.0".
     */
    private static final Comparator<String> VERSION_ORDER = new Comparator<String>() {
        public int compare(String left, String right) {
            String[] leftParts = left.split("\\.");
            String[] rightParts = right.split("\\.");
            for (int i = 0; i < leftParts.length && i < rightParts.length; i++) {
                // BigInteger handles numeric parts of any length. Comparing "7.0.42" with "7.0.9"
                // reaches 42 against 9 and returns positive; a part such as "0-M1" falls back to
                // string comparison.
                int result = leftParts[i].matches("\\d+") && rightParts[i].matches("\\d+")
                        ? new BigInteger(leftParts[i]).compareTo(new BigInteger(rightParts[i]))
                        : leftParts[i].compareTo(rightParts[i]);
                if (result != 0) {
                    return result;
                }
            }
            // When every shared part is equal, the one with more parts is later, so "7.0" against
            // "7.0.1" gives 2 - 3 = -1.
            return leftParts.length - rightParts.length;
        }
    };

    public Versions(Map<String, File> versions) {
        // The copy uses natural string order, not VERSION_ORDER, so listings put "10.0" before
        // "9.0".
        this.versions = new TreeMap<String, File>(versions);
    }

    public boolean isValidVersion(String version) {
        return versions.containsKey(version);
    }

    public Set<String> getValidVersions() {
        return Collections.unmodifiableSet(versions.keySet());
    }

    public String getValidVersionsString() {
        StringBuilder versionsBuilder = new StringBuilder();

        if (this.versions != null) {
            Iterator<String> versionIterator = this.versions.keySet().iterator();
            while (versionIterator.hasNext()) {
                // Keys come out in the map's string order, joined as "a, b, c" with no trailing
                // separator.
                versionsBuilder.append(versionIterator.next());
                if (versionIterator.hasNext()) {
                    versionsBuilder.append(", ");
                }
            }
        }
        return versionsBuilder.toString();
    }

    public String getLatestVersion() {
        // Order is VERSION_ORDER, so "10.0" sorts after "9.0". An empty map throws
        // NoSuchElementException.
        return Collections.max(this.versions.keySet(), VERSION_ORDER);
    }

    /**
     * Returns the latest key in VERSION_ORDER that starts with the given prefix, or null if none
     * does. This is a plain prefix match, so "7" also matches "70".
     */
    public String getLatestMajorVersion(String majorVersion) {
        String ret = null;

        if (this.versions != null) {
            Iterator<String> versionIterator = this.versions.keySet().iterator();
            while (versionIterator.hasNext()) {
                String tmp = versionIterator.next();
                if (tmp.startsWith(majorVersion) && (ret == null || VERSION_ORDER.compare(tmp, ret) > 0)) {
                    ret = tmp;
                }
            }
        }

        return ret;
    }

    public File getVersionRoot(String version) {
        return versions.get(version);
    }

    public void addFromDirectory(File runtimesDirectory) {
        // listFiles returns null when the path is not a readable directory, in which case nothing
        // is added.
        File[] customFiles = runtimesDirectory.listFiles();

        if (customFiles != null) {
            for (File file : customFiles) {
                if (file.isDirectory()) {
                    // The marker may sit anywhere in the name, so "custom-tomcat-8.5.1" yields the
                    // key "8.5.1".
                    int index = file.getName().indexOf("tomcat-");
                    if (index > -1) {
                        String name = file.getName().substring(index + "tomcat-".length());
                        if (versions.containsKey(name)) {
                            versions.remove(name);
                        }
                        // A scanned directory replaces any existing root for the same version.
                        versions.put(name, file);
                    }
                }
            }
        }
    }
}
