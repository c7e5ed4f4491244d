package com.velrerix.tcruntime.instance.internal.versions;

/**
 * A version such as 9.0.98 or 9.0.98.A.RELEASE: major, minor and patch numbers and an optional
 * qualifier. Versions are ordered by their numbers, then by their qualifiers.
 */
public final class Version implements Comparable<Version> {

    private final int majorVersion;

    private final int minorVersion;

    private final int patchVersion;

    /**
     * Empty when the version has no qualifier.
     */
    private final String qualifier;

    /**
     * The text the version was made from.
     */
    private final String text;

    Version(int majorVersion, int minorVersion, int patchVersion, String qualifier, String text) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.patchVersion = patchVersion;
        this.qualifier = qualifier;
        this.text = text;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public int compareTo(Version other) {
        int result = Integer.compare(majorVersion, other.majorVersion);
        if (result == 0) {
            result = Integer.compare(minorVersion, other.minorVersion);
        }
        if (result == 0) {
            result = Integer.compare(patchVersion, other.patchVersion);
        }
        return result == 0 ? qualifier.compareTo(other.qualifier) : result;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Version && compareTo((Version) other) == 0;
    }

    @Override
    public int hashCode() {
        return ((majorVersion * 31 + minorVersion) * 31 + patchVersion) * 31 + qualifier.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
