package com.velrerix.tcruntime.instance.internal.util;

/**
 * Checks for the min Java version of the JRE
 */
public class TcJavaVersionTester {

    // CLI argument to test the JRE against a minimum Java version
    private static final String CMD_MINVERSION = "--minVersion";

    private static final String CMD_GETVERSIONASINTEGER = "--getVersionAsInteger";

    private static final String PROP_JAVA_SPECIFICATION_VERSION = "java.specification.version";

    /**
     * Get the Java version as a float
     *
     * @return the Java specification version of the running JRE
     */
    public static float getJavaVersionAsFloat() throws NumberFormatException {
        // Parses the property numerically, so "1.8" gives 1.8f and "11" gives 11.0f. A null
        // property throws NullPointerException.
        return Float.parseFloat(getJavaVersion());
    }

    /**
     * Get the Java version as a String
     *
     * @return the Java specification version of the running JRE
     */
    public static String getJavaVersion() {
        return System.getProperty(PROP_JAVA_SPECIFICATION_VERSION);
    }

    /**
     * This methods extracts the Java version.
     * It returns the specification version as an integer with the dots
     * removed, e.g. 1.8 will be returned as 18.
     */
    public static int getJavaVersionAsInteger() {
        // Dots are stripped before parsing, so "1.8" gives 18 and "17" gives 17. A missing
        // property throws NullPointerException here.
        return Integer.parseInt(getJavaVersion().replace(".", ""));
    }

    /**
     * Get the version compare of 2 versions, false if the required Java version
     * is higher than the found
     *
     * @return true if minVersion is smaller than or equal to version
     */
    public static boolean testMinVersion(float minVersion, float version) {

        // Equal versions pass; for example, a minVersion of 1.8 on a 1.8 JRE returns true.
        if (minVersion <= version) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param minVersion
     *            The required java version for the test to succeed.
     * @return true if the version detected on this system is greater than or equal to the one specified in
     *         {@code minVersion}.
     * @throws NumberFormatException
     */
    public static boolean testJavaVersion(String minVersion) {
        float version = getJavaVersionAsFloat();
        return testMinVersion(Float.parseFloat(minVersion), version);
    }

    /**
     * java -cp <dir> TcJavaVersionTester --minVersion X.Y
     *
     * @param args
     *            --minVersion : retrieve the passed minVersion
     *            --getVersionAsInteger : print the Java version as an integer
     */
    public static void main(String[] args) {

        if (args.length == 0) {
            printUsageAndExit();
            return;
        }

        String command = args[0];

        if (command.equals(CMD_MINVERSION)) {

            try {

                if (testJavaVersion(args[1])) {
                    success();
                } else {
                    failure();
                }
            } catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException exception) {

                printUsageAndExit();
            }

        } else if (command.equals(CMD_GETVERSIONASINTEGER)) {

            try {

                // On success the value goes to standard output and main returns normally, giving
                // exit status 0.
                System.out.println(getJavaVersionAsInteger());
            } catch (NullPointerException | NumberFormatException exception) {

                printUsageAndExit();
            }
        } else {
            printUsageAndExit();
        }
    }

    private static void printUsageAndExit() {

        System.out.println("Usage: TcJavaVersionTester --minVersion X.Y");

        System.exit(1);
    }

    private static void failure() {

        System.exit(1);
    }

    private static void success() {

        System.exit(0);
    }
}
