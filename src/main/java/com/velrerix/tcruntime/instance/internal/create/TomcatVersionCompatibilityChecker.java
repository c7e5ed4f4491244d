/*
 * Decides whether the JVM under a given Java home can run a given server version, and throws if it
 * cannot. check finds bin/java (bin/java.exe on Windows) and runs it with -version. It reads the
 * version from the first output line and reduces both the Java and server versions to major
 * numbers. Any Java version it cannot determine counts as compatible, so the check blocks only
 * known mismatches.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.processrunner.LineCollectingOutputWriter;
import com.velrerix.tcruntime.instance.internal.processrunner.StandardProcessRunner;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TomcatVersionCompatibilityChecker {

    /**
     * This prefix is stripped from old-style version strings, so "1.7.0_80" is read as major 7.
     */
    private static final String OLD_VERSION_PREFIX = "1.";
    private static final int TOMCAT7 = 7;
    private static final int TOMCAT8 = 8;
    private static final int TOMCAT_UNKNOWN = -1;


    private static final int JRE_6 = 6;
    private static final int JRE_7 = 7;
    private static final int JRE_UNKNOWN = -1;

    private static final String VERSION = "-version";
    /**
     * Only a first line of the exact form java version "…" matches. A line such as openjdk version
     * "11.0.2" gives null, which is treated as an unknown, compatible version.
     */
    private static final String JAVA_VERSION_REGEX = "java version \"([^\"]*)\"";

    /**
     * Checks and throws an exception if the given java version is not compatible with the given tomcat version.
     *
     * @throws CommandExecutionFailedException
     */
    public static void check(File javaHome, String tomcatVersion) throws CommandExecutionFailedException {
        String javaVersion = getJavaVersionFromPath(javaHome);
        int jv = getJavaVersion(javaVersion);
        int tv = getTomcatVersion(tomcatVersion);

        if (!isCompatible(jv, tv)) {
            throw new CommandExecutionFailedException("tc Runtime version " + tomcatVersion + " is not compatible with version " + javaVersion + " of java found at " + javaHome);
        }
    }

    /**
     * The major number is the text before the first dot, e.g. "8.0.30" gives 8. A null version
     * gives TOMCAT_UNKNOWN.
     */
    private static int getTomcatVersion (String tomcatVersion) {
        if (tomcatVersion == null) {
            return TOMCAT_UNKNOWN;
        }

        int index = tomcatVersion.indexOf(".");
        return Integer.parseInt(tomcatVersion.substring(0, index));
    }

    /**
     * Server 7 needs Java 6 or later, and server 8 needs Java 7 or later. Any other server major
     * number, and an unknown Java version, is accepted.
     */
    public static boolean isCompatible (int jreVersion, int tomcatVersion) {
        if (jreVersion == JRE_UNKNOWN) {
            return true;
        }

        if (tomcatVersion == TOMCAT7) {
            return jreVersion >= JRE_6;
        } else if (tomcatVersion == TOMCAT8) {
            return jreVersion >= JRE_7;
        }
        return true;
    }

    /**
     * The prefix is removed, then the string is cut at the first dot and then at the first dash.
     * For example, "1.6.0_45" gives 6, "9-ea" gives 9 and "11.0.2" gives 11. Text that still is
     * not a number gives JRE_UNKNOWN.
     */
    private static int getJavaVersion (String versionString) {
        if (versionString == null) {
            return JRE_UNKNOWN;
        }

        String version;
        if (versionString.startsWith(OLD_VERSION_PREFIX)) {
            version = versionString.substring(OLD_VERSION_PREFIX.length());
        } else {
            version = versionString;
        }

        if (version.contains(".")) {
            version = version.substring(0, version.indexOf("."));
        }

        if (version.contains("-")) {
            version = version.substring(0, version.indexOf("-"));
        }

        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException nfe) {
            return JRE_UNKNOWN;
        }
    }

    private static String getJavaVersionFromPath(File javaHome) {
        if (javaHome == null || !javaHome.exists()) {
            return null;
        }

        // A missing home or a missing binary gives null, which check treats as an unknown,
        // compatible version.
        File javaBin = new File(javaHome, File.separator + "bin" + File.separator + "java" + getOsExtension());
        if (!javaBin.exists()) {
            return null;
        }

        return getJavaVersionFromCommand(javaBin);
    }

    private static String getJavaVersionFromCommand(File javaBin) {
        LineCollectingOutputWriter standardOutWriter = new LineCollectingOutputWriter();
        try {
            // The same writer collects both stdout and stderr, so the line read below is the first
            // line from either stream. IO and interrupt failures are rethrown as RuntimeException,
            // which execute turns into a CommandExecutionFailedException.
            new StandardProcessRunner(standardOutWriter, standardOutWriter).run(new String[]{javaBin.toString(), VERSION});
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        String output = standardOutWriter.getLines().get(0);
        Pattern pattern = Pattern.compile(JAVA_VERSION_REGEX);
        Matcher matcher = pattern.matcher(output);
        if (matcher.matches()) {
            return matcher.group(1);
        }

        return null;
    }

    private static String getOsExtension () {
        if (OsFamily.current().equals(OsFamily.WINDOWS)) {
            return ".exe";
        }
        return "";
    }
}
