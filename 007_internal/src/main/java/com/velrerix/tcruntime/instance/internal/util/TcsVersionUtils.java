/*
 * Reads the server version and edition from system properties and splits the version on dots into
 * parts. For a tcs.version of 2.9.RELEASE, the major version is 2, the minor is 9, the release
 * type is RELEASE and the major-minor string is 2.9.
 */
package com.velrerix.tcruntime.instance.internal.util;

public final class TcsVersionUtils {

    private TcsVersionUtils() {
    }

    public static String getTcsVersion() {
        return System.getProperty("tcs.version");
    }

    public static String getTcsMajorVersion() throws TcsVersionFailedException {
        String[] tcsVersionArray = getTcsVersion().split("\\.");

        if (tcsVersionArray.length < 1) {
            throw new TcsVersionFailedException("Unable to determine tc Server Major version");
        }

        return tcsVersionArray[0];
    }

    public static String getTcsMinorVersion() throws TcsVersionFailedException {
        String[] tcsVersionArray = getTcsVersion().split("\\.");

        if (tcsVersionArray.length < 2) {
            throw new TcsVersionFailedException("Unable to determine tc Server Minor version");
        }

        return tcsVersionArray[1];
    }

    public static String getTcsReleaseType() throws TcsVersionFailedException {
        String[] tcsVersionArray = getTcsVersion().split("\\.");

        if (tcsVersionArray.length == 0) {
            throw new TcsVersionFailedException("Unable to determine tc Server version");
        }

        // The release type is whatever follows the last dot, so a two-part version such as 2.9
        // gives 9.
        return tcsVersionArray[tcsVersionArray.length - 1];
    }

    public static boolean isSnapshotRelease() throws TcsVersionFailedException {
        // The check ignores case, so a release type of build-snapshot also counts.
        return getTcsReleaseType().toUpperCase().contains("SNAPSHOT");
    }

    public static String getTcsMajorMinorVersion() throws TcsVersionFailedException {
        return getTcsMajorVersion() + "." + getTcsMinorVersion();
    }

    public static String getEdition() throws TcsVersionFailedException {
        // Unlike the version getters, this falls back to unknown when tcs.edition is unset.
        return System.getProperty("tcs.edition", "unknown");
    }
}
