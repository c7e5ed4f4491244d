/*
 * Parses version text into a Version: the input is trimmed, reduced to its last path segment, cut
 * after any "tomcat-", and matched against major.minor with an optional patch; failures become
 * VersionException.
 */
package com.velrerix.tcruntime.instance.internal.versions;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes a {@link Version} from its text, from a runtime directory name such as tomcat-9.0.98, or
 * from a path whose last part is such a name.
 */
public final class VersionFactory {

    private static final String RUNTIME_PREFIX = "tomcat-";

    /**
     * Groups 1 and 2 are required; group 3 defaults to 0 and group 4 to "", so "9.0" gives 9, 0,
     * 0, "" and "9.0.98.A.RELEASE" gives 9, 0, 98, "A.RELEASE"; a qualifier needs a patch.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+)(?:\\.(.+))?)?");

    private VersionFactory() {
    }

    public static Version makeVersion(String versionString) throws VersionException {
        if (versionString == null) {
            throw new VersionException("No version given");
        }
        String text = new File(versionString.trim()).getName();
        // indexOf rather than startsWith, so "apache-tomcat-9.0.98" also yields "9.0.98", and this
        // stripped text becomes the Version's text.
        int index = text.indexOf(RUNTIME_PREFIX);
        if (index > -1) {
            text = text.substring(index + RUNTIME_PREFIX.length());
        }
        Matcher matcher = VERSION_PATTERN.matcher(text);
        if (!matcher.matches()) {
            throw new VersionException(String.format("'%s' is not a valid version", versionString));
        }
        try {
            return new Version(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                    matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)),
                    matcher.group(4) == null ? "" : matcher.group(4), text);
        } catch (NumberFormatException e) {
            // Digits the pattern accepts can still overflow int, as in "99999999999.0", making
            // parseInt throw.
            throw new VersionException(String.format("'%s' is not a valid version", versionString));
        }
    }
}
