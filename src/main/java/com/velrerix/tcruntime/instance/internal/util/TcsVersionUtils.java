package com.velrerix.tcruntime.instance.internal.util;

import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;
import com.velrerix.tcruntime.instance.internal.versions.VersionFactory;

/**
 * Utility class that makes tc Server version related information available
 */
public final class TcsVersionUtils {

    private TcsVersionUtils() {
    }

    /**
     * returns the tc Server version
     * 
     * @return Version tc Server version
     * @throws VersionException when tcs.version is unset or not a version
     */
    public static Version getTcsVersion() throws VersionException {
        return VersionFactory.makeVersion(getTcsVersionString());
    }

    private static String getTcsVersionString() {
        return System.getProperty("tcs.version");
    }

    /**
     * returns the tc Server major version
     * 
     * @return String tc Server major version
     */
    public static String getTcsMajorVersion() throws TcsVersionFailedException {
        // Needs tcs.version to be set, or split throws NullPointerException. A version made only
        // of dots splits into no parts.
        String[] tcsVersionArray = getTcsVersionString().split("\\.");
        if (tcsVersionArray.length < 1) {
            throw new TcsVersionFailedException("Unable to determine tc Server Major version");
        }
        return tcsVersionArray[0];
    }

    /**
     * Gets the tc Server Minor version
     * 
     * @throws TcsVersionFailedException
     */
    public static String getTcsMinorVersion() throws TcsVersionFailedException {
        // For "4.1.SNAPSHOT" this gives "1"; a version like "4" with no dot throws.
        String[] tcsVersionArray = getTcsVersionString().split("\\.");
        if (tcsVersionArray.length < 2) {
            throw new TcsVersionFailedException("Unable to determine tc Server Minor version");
        }
        return tcsVersionArray[1];
    }

    /**
     * Gets the tc Server Release Type - example: SNAPSHOT
     * 
     * @throws TcsVersionFailedException
     */
    public static String getTcsReleaseType() throws TcsVersionFailedException {
        // The release type is the last dot-separated part, so "4.1.SNAPSHOT" gives "SNAPSHOT" but
        // "4.1.2" gives "2".
        String[] tcsVersionArray = getTcsVersionString().split("\\.");
        if (tcsVersionArray.length == 0) {
            throw new TcsVersionFailedException("Unable to determine tc Server version");
        }
        return tcsVersionArray[tcsVersionArray.length - 1];
    }

    /**
     * Checks if a release is a SNAPSHOT release
     * 
     * @throws TcsVersionFailedException
     */
    public static boolean isSnapshotRelease() throws TcsVersionFailedException {
        // Case-insensitive substring test, so "4.1.build-snapshot" also counts.
        return getTcsReleaseType().toUpperCase().contains("SNAPSHOT");
    }

    /**
     * returns the tc Server major minor version
     * 
     * @return String tc Server major minor version
     */
    public static String getTcsMajorMinorVersion() throws TcsVersionFailedException {
        // For "4.1.SNAPSHOT" this gives "4.1".
        return getTcsMajorVersion() + "." + getTcsMinorVersion();
    }

    /**
     * Returns the tc Server Edition
     */
    public static String getEdition() {
        return System.getProperty("tcs.edition", "unknown");
    }
}
