package com.velrerix.tcruntime.instance.internal.util;

/**
 * <p>
 * Utility class for identifying the Java version
 * </p>
 */
public class TcJavaVersionTester {

    private final static String OLD_VERSION_PREFIX = "1.";
    private final static String CMD_MINVERSION = "--minVersion";
    private final static String CMD_GETVERSIONASINTEGER = "--getVersionAsInteger";
    private final static String PROP_JAVA_SPECIFICATION_VERSION = "java.specification.version";

    /**
     * <p>
     * Returns the Java version as float value
     * </p>
     * Examples for the returned float values: 1.6 or 1.7 or 1.8 or 9 or 10 or 11 or 12
     * @return float Java version
     * @throws NumberFormatException
     */
    public static float getJavaVersionAsFloat() throws NumberFormatException {
        // Numeric parse of the specification version, so "1.8" gives 1.8 and "11" gives 11.0. An
        // unset property throws NullPointerException.
        return Float.parseFloat(getJavaVersion());
    }

    /**
     * The Java version string
     */
    public static String getJavaVersion() {
        return System.getProperty(PROP_JAVA_SPECIFICATION_VERSION);
    }

    /**
     * The Java version as integer.  Examples:
     * <ul>
     * <li>1.6 -> 6</li>
     * <li>1.7 -> 7</li>
     * <li>1.8 -> 8</li>
     * <li>1.9 -> 9</li>
     * <li>10 -> 10</li>
     * </ul>
     */
    public static int getJavaVersionAsInteger() {
        // Returns 0 when the property is unset or no leading integer can be parsed.
        String versionString = getJavaVersion();
        if (versionString == null) return 0;
        
        String version;
        // Drops the legacy "1." prefix first, so "1.8" becomes "8" before the dot split.
        if (versionString.startsWith(OLD_VERSION_PREFIX)) {
            version = versionString.substring(OLD_VERSION_PREFIX.length());
        } else {
            version = versionString;
        }
        // Keeps only the first numeric part, e.g. "11.0.2" gives 11 and "9-ea" gives 9.
        if (version.contains(".")) {
            version = version.substring(0, version.indexOf("."));
        }
        if (version.contains("-")) {
            version = version.substring(0, version.indexOf("-"));
        }

        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * <p>
     * checks the minimum supported Version for an installed Java Version
     * </p>
     * 
     * @param minVersion minimum Java version
     * @param version installed Java version
     * @return true if found Java version is equal or above the minimum supported
     *         version, false if below
     */
    public static boolean testMinVersion(float minVersion, float version) {
        // Plain float comparison, so 1.8 is below 9 or 11 and old and new version styles compare
        // numerically.
        return minVersion <= version;
    }

    /**
     * 
     * <p>
     * convenience method for testing minimum supported Java Version against the
     * installed Java Version
     * </p>
     * 
     * @param minVersion minimum Java version
     * @return boolean Java version matches version of passed parameter
     */
    public static boolean testJavaVersion(String minVersion) {
        // Both values go through Float.parseFloat, so the minimum must use the same style as the
        // property, such as "1.8" or "11".
        float version = getJavaVersionAsFloat();
        return testMinVersion(Float.parseFloat(minVersion), version);
    }

    /**
     * <p>
     * Can be called from the command line with 2 arguments:
     * </p>
     * <ol>
     * <li><em>CMD_MINVERSION</em></li>
     * <li><em>float minVersion</em></li>
     * </ol>
     * 
     * <p>
     * Sets the issued return code depending on the brief test results (installed
     * Java Version >= 'minVersion')
     * </p>
     * <ul>
     * <li>return code 0 for success (if version matches)</li>
     * <li>return code 1 for failure otherwise, or wrong invocation</li>
     * </ul>
     * 
     * @param args command line arguments
     */
    public static void main(String[] args) {

        // Exit status 0 means the minimum version is met and 1 means it is not. A usage error also
        // exits with 1, so callers cannot tell the two apart.
        final String command = args.length > 0 ? args[0] : "";

        if (command.equals(CMD_MINVERSION)) {
            try {
                if (testJavaVersion(args[1])) {
                    success();
                } else {
                    failure();
                }
            } catch (NullPointerException e) {
                printUsageAndExit();
            } catch (NumberFormatException e) {
                printUsageAndExit();
            } catch (ArrayIndexOutOfBoundsException e) {
                printUsageAndExit();
            }
        } else if (command.equals(CMD_GETVERSIONASINTEGER)) {
            try {
                // Prints 0 rather than failing when the version cannot be parsed.
                System.out.println(getJavaVersionAsInteger());
            } catch (NullPointerException e) {
                printUsageAndExit();
            } catch (NumberFormatException e) {
                printUsageAndExit();
            }
        } else {
            printUsageAndExit();
        }
    }

    /**
     * <p>
     * Prints the usage of the class to the standard output stream and exits
     * </p>
     */
    private static void printUsageAndExit() {
        // Always exits with 1, the same status as a failed version check.
        System.out.println("Usage: TcJavaVersionTester --minVersion X");
        System.exit(1);
    }

    /**
     * <p>
     * Sets the return code to indicate a test failure
     * </p>
     */
    private static void failure() {
        System.exit(1);
    }

    /**
     * <p>
     * Sets the return code to indicate a test success
     * </p>
     */
    private static void success() {
        System.exit(0);
    }

}
