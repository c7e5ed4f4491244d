/*
 * Keeps the installed runtime versions as a map from version to root directory, sorted by
 * Version's natural ordering. Lookups, listings and latest-version queries all read this one map,
 * and addFromDirectory changes it. Later calls, and the live view from getValidVersions, therefore
 * include runtimes found in any scanned directory. Each version is stored once, and a later scan
 * replaces the earlier root.
 */
package com.velrerix.tcruntime.instance.internal.versions;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The set of tc Runtime versions that are considered valid in this installation.
 */
public final class Versions {

    /**
     * Copied from the constructor argument, so additions made here do not change the caller's map.
     */
    private final TreeMap<Version, File> versions;

    public Versions(Map<Version, File> versions) {
        this.versions = new TreeMap<Version, File>(versions);
    }

    public boolean isValidVersion(Version version) {
        return versions.containsKey(version);
    }

    public SortedSet<Version> getValidVersions() {
        // A read-only view, not a copy: versions added later by addFromDirectory appear in it.
        return Collections.unmodifiableSortedSet(versions.navigableKeySet());
    }

    public String getValidVersionsString() {
        StringBuilder versionsBuilder = new StringBuilder();
        if (versions != null) {
            // The separator goes only between entries, so a single version has no trailing comma
            // and an empty map gives an empty string.
            for (Iterator<Version> versionIterator = versions.navigableKeySet().iterator(); versionIterator.hasNext();) {
                versionsBuilder.append(versionIterator.next());
                if (versionIterator.hasNext()) {
                    versionsBuilder.append(", ");
                }
            }
        }
        return versionsBuilder.toString();
    }

    /**
     * @return the valid versions of the given major version, comma-separated, or an empty string
     */
    public String getValidVersionsString(int majorVersion) {
        StringBuilder versionsBuilder = new StringBuilder();
        for (Version version : versions.navigableKeySet()) {
            if (version.getMajorVersion() == majorVersion) {
                versionsBuilder.append(versionsBuilder.length() == 0 ? "" : ", ").append(version);
            }
        }
        return versionsBuilder.toString();
    }

    public Version getLatestVersion() {
        // On an empty map, last() throws NoSuchElementException.
        return new TreeSet<Version>(versions.keySet()).last();
    }

    /**
     * A linear scan that keeps the greatest key whose major matches. With keys of majors 6, 6 and
     * 7, asking for 6 returns the larger of the two major-6 keys. When nothing matches, it throws
     * VersionException.
     */
    public Version getLatestMajorVersion(int majorVersion) throws VersionException {
        Version latestMajorVersion = null;
        if (!versions.isEmpty()) {
            for (Version version : versions.keySet()) {
                if (version.getMajorVersion() == majorVersion) {
                    if (latestMajorVersion == null || version.compareTo(latestMajorVersion) > 0) {
                        latestMajorVersion = version;
                    }
                }
            }
        }
        if (latestMajorVersion == null) {
            throw new VersionException(String.format("No tc Runtimes found with major version %s", majorVersion));
        }
        return latestMajorVersion;
    }

    public File getVersionRoot(Version version) {
        return versions.get(version);
    }

    /**
     * Populates the set of known Runtime with any to be found in the custom runtimes directory.
     * 
     * @param runtimesDirectory the directory containing the custom runtimes
     */
    public void addFromDirectory(File runtimesDirectory) {
        // listFiles returns null when the path cannot be listed as a directory, and the map is
        // then left unchanged.
        File[] customFiles = runtimesDirectory.listFiles();
        if (customFiles != null) {
            for (File file : customFiles) {
                if (file.isDirectory()) {
                    int index = file.getName().indexOf("tomcat-");
                    if (index > -1) {
                        try {
                            // Only the text after the first "tomcat-" is parsed, so a directory
                            // named "custom-tomcat-X" is parsed from "X". Names without "tomcat-",
                            // or whose suffix fails to parse, are skipped.
                            Version version = VersionFactory.makeVersion(file.getName().substring(index + "tomcat-".length()));
                            // Removing first makes the new Version object the stored key; put
                            // alone would keep the old key object and replace only the directory.
                            if (versions.containsKey(version)) {
                                // replace
                                versions.remove(version);
                            }
                            versions.put(version, file);
                        } catch (VersionException e) {
                            // not a valid version, don't add.
                        }
                    }
                }
            }
        }
    }
}
