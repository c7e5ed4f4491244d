package com.velrerix.tcruntime.instance.internal.versions;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Versions {

    private final SortedMap<String, File> versions;

    public Versions(Map<String, File> versions) {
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
                versionsBuilder.append(versionIterator.next());
                if (versionIterator.hasNext()) {
                    versionsBuilder.append(", ");
                }
            }
        }
        return versionsBuilder.toString();
    }

    public String getLatestVersion() {
        // Order is plain string order, so "10.0" sorts before "9.0". An empty map throws
        // NoSuchElementException.
        return new TreeSet<String>(this.versions.keySet()).last();
    }

    /**
     * Returns the last key in string order that starts with the given prefix, or null if none
     * does. This is a plain prefix match, so "7" also matches "70".
     */
    public String getLatestMajorVersion(String majorVersion) {
        String ret = null;

        if (this.versions != null) {
            Iterator<String> versionIterator = this.versions.keySet().iterator();
            while (versionIterator.hasNext()) {
                String tmp = versionIterator.next();
                if (tmp.startsWith(majorVersion)) {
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
        File[] customFiles = runtimesDirectory.listFiles();

        // listFiles gives null when the path is not a readable directory.
        if (customFiles != null) {
            for (File file : customFiles) {
                if (file.isDirectory()) {
                    // Keeps the text after the first "tomcat-" anywhere in the name. For example,
                    // "x-tomcat-7.0.42" gives "7.0.42".
                    int index = file.getName().indexOf("tomcat-");
                    if (index > -1) {
                        String name = file.getName().substring(index + "tomcat-".length());
                        // A directory for an existing version replaces the stored root.
                        if (versions.containsKey(name)) {
                            versions.remove(name);
                        }
                        versions.put(name, file);
                    }
                }
            }
        }
    }
}
