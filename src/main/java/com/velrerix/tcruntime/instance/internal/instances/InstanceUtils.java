package com.velrerix.tcruntime.instance.internal.instances;

import com.velrerix.tcruntime.instance.internal.os.DefaultProcessFinder;
import com.velrerix.tcruntime.instance.internal.os.ProcessFinderException;
import com.velrerix.tcruntime.instance.internal.os.ProcessFinderPermissionDeniedException;
import com.velrerix.tcruntime.instance.internal.processrunner.LineCollectingOutputWriter;
import com.velrerix.tcruntime.instance.internal.processrunner.ProcessRunner;
import com.velrerix.tcruntime.instance.internal.processrunner.StandardProcessRunner;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;
import com.velrerix.tcruntime.instance.internal.versions.StandardVersionsFactory;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;
import com.velrerix.tcruntime.instance.internal.versions.VersionFactory;
import com.velrerix.tcruntime.instance.internal.versions.Versions;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Provides utilities helper methods for interacting with tcruntime instances
 * 
 */
public final class InstanceUtils {

    /**
     * Group 1 is the value with optional surrounding double quotes removed. The whole line must
     * match, so leading blanks or an "export " prefix prevent a match. Any quote character inside
     * the value also prevents a match. For example, JAVA_HOME="/usr/lib/jvm/x" gives
     * /usr/lib/jvm/x.
     */
    private static final Pattern WRAPPER_JAVA_HOME_PATTERN = Pattern.compile("^set.JAVA_HOME[ ]*=[ ]*[\"]?([^'\"]+)[\"]?$");

    private static final Pattern SETENV_JAVA_HOME_PATTERN = Pattern.compile("^JAVA_HOME[ ]*=[ ]*[\"]?([^'\"]+)[\"]?$");

    private static final Pattern SETENV_CATALINA_PID_PATTERN = Pattern.compile("^CATALINA_PID[ ]*=[ ]*[\"]?([^'\"]+)[\"]?$");

    /**
     * find() with this pattern captures the last run of digits on the line, because the greedy
     * prefix backtracks only as far as it must. For "java -Dcatalina.base=\"C:\\i\" ... 4312  "
     * the capture is 4312, and trailing blanks are allowed. Digits elsewhere in the command line
     * are taken only when nothing numeric follows them.
     */
    private static final Pattern WINDOWS_PROCESS_MAP_PATTERN_FOR_PID = Pattern.compile(".*(?:\\D|^)(\\d+)");

    private static final String INSTANCE_IDENTIFIER = ".tc-runtime-instance";

    /**
     * This path is relative to the instance root and uses the platform separator.
     */
    public static final String PID_FILE = String.format("logs%stcserver.pid", File.separator);

    /**
     * The command is split on single spaces. "Processid,Commandline" stays one argument.
     */
    private static final String[] WINDOWS_PID_FINDER_COMMAND = "WMIC path win32_process get Processid,Commandline".split(" ");

    private static final String TOMCAT_VERSION_MISSING_MESSAGE = "Unable to locate tc Runtime version '%s'. Reinstall tc Runtime or use tcserver modify-version to point to a new tc Runtime version.";
    private static final String CATALINA_HOME_1 = "${CATALINA_HOME}";
    private static final String CATALINA_HOME_2 = "$CATALINA_HOME";
    private static final String CATALINA_BASE_1 = "${CATALINA_BASE}";
    private static final String CATALINA_BASE_2 = "$CATALINA_BASE";

    private static final TcServerConfigurationProperties TC_SERVER_CONFIGURATION_PROPERTIES = new TcServerConfigurationProperties();

    private InstanceUtils() {} // Prevent instantiation

    public static void createInstanceIdentifier(File root) {
        File instanceIdentifier = getInstanceIdentifier(root);
        if (!instanceIdentifier.exists()) {
            try {
                // The marker is created empty and only if it is absent. A write failure becomes an
                // unchecked exception.
                FileUtils.writeFile("", instanceIdentifier, false);
            } catch (IOException e) {
                // FIXME log cannot initialize the instance
                throw new RuntimeException(e);
            }
        }
    }

    public static boolean isInstance(File root) {
        File instanceIdentifier = getInstanceIdentifier(root);
        // A directory with the marker's name does not count as an instance.
        return instanceIdentifier.exists() && instanceIdentifier.isFile();
    }

    /**
     * Determines if a tc Runtime instance is currently running.
     * 
     * @param instanceRoot
     *            The root of the instance to find status on
     * @return True if the instance is currently running, false otherwise.
     * @throws InstancePidReadFailedException
     * @throws InstanceRunningFailedException
     */
    public static boolean isRunning(File instanceRoot) throws InstancePidReadFailedException, InstanceRunningFailedException {
        try {
            if (OsFamily.current() == OsFamily.WINDOWS) {
                int pid = 0;
                try {
                    pid = findPidOfRunningInstanceOnWindows(instanceRoot);
                } catch (InstancePidNotFoundException e) {
                    pid = 0;
                }
                // A positive PID from the process listing settles the question without asking the
                // wrapper. Otherwise the wrapper's silentstatus code decides. A code of 0 has no
                // bits set, so the check falls back to the PID file and a process lookup.
                if (pid > 0) {
                    return true;
                } else {
                    int status = InstanceUtils.getWrapperStatus(instanceRoot);
                    if (status == 0) {
                        return isRunningProcess(instanceRoot);
                    } else {
                        // testBit(1) is the same as (status & 2) != 0. Status 2 or 3 counts as
                        // running, and status 1 as not running.
                        if (BigInteger.valueOf(status).testBit(1)) {
                            // bit one is set, it is running.
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } else { // e.g. Unix
                return isRunningProcess(instanceRoot);
            }
        } catch (InstanceException e) {
            throw new InstanceRunningFailedException(e.getMessage());
        }
    }

    /**
     * If on windows determines whether the instance service is installed
     * 
     * @param instanceRoot
     * @return true if the service is installed, else false
     * @throws InstanceException
     */
    public static boolean isInstalled(File instanceRoot) throws InstanceException {
        if (OsFamily.current() == OsFamily.WINDOWS) {
            int status = InstanceUtils.getWrapperStatus(instanceRoot);
            // Bit 0 of the wrapper status code marks an installed service.
            if (BigInteger.valueOf(status).testBit(0)) {
                // if the bit is set this is installed
                return true;
            } else {
                // bit 0 is not set, not installed
                return false;
            }
        } else {
            // FIXME throw an exeception, this can only be done on windows
            return false;
        }
    }

    /**
     * Get the windows wrapper exe's status
     * 
     * @param instanceRoot
     * @return an integer that represents the windows wrapper exe's status
     * @throws InstanceException
     */
    public static int getWrapperStatus(File instanceRoot) throws InstanceException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            IndentingPrintStream out = new IndentingPrintStream(new PrintStream(byteArrayOutputStream, true, "UTF-8"));
            InstanceUtils.runWrapperCommand(instanceRoot, out, "silentstatus", null, false);
            // The trim removes the line separator added by println, plus any leading indentation.
            // Output that is not a plain integer becomes an InstanceException.
            return Integer.parseInt(byteArrayOutputStream.toString("UTF-8").trim());
        } catch (NumberFormatException e) {
            throw new InstanceException(e.getMessage());
        } catch (IOException e) {
            throw new InstanceException(e.getMessage());
        }
    }

    private static boolean isRunningProcess(File instanceRoot) throws InstancePidReadFailedException {
        try {
            int pid = InstanceUtils.getInstancePid(instanceRoot);
            DefaultProcessFinder defaultProcessFinder = new DefaultProcessFinder();
            // A process counts only if it has this PID and also carries this instance's
            // catalina.base argument. Every failure to decide, including a missing PID file or
            // denied permission, is reported as not running.
            return defaultProcessFinder.isProcessRunning(pid, String.format("-Dcatalina.base=%s", instanceRoot.getCanonicalPath()));
        } catch (InstancePidNotFoundException e) {
            return false;
        } catch (ProcessFinderPermissionDeniedException e) {
            return false;
        } catch (ProcessFinderException e) {
            // FIXME couldn't determine if the process is running. what should happen?
            return false;
        } catch (IOException e) {
            // FIXME couldn't determine if the process is running. what should happen?
            return false;
        } catch (InstanceException e) {
            // FIXME couldn't determine if the process is running. what should happen?
            return false;
        }
    }

    public static int getInstancePid(File instanceRoot) throws InstancePidNotFoundException, InstancePidReadFailedException, InstanceException {
        if (OsFamily.current() == OsFamily.WINDOWS) {
            try {
                int pid = InstanceUtils.findPidOfRunningInstanceOnWindows(instanceRoot);
                if (pid > 0) {
                    return pid;
                }
            } catch (InstancePidNotFoundException e) {
                // ignore the error, drop down to the the file based implementation
            } catch (InstanceException e) {
                // ignore the error, drop down to the the file based implementation
            }
        }
        // The PID file is used when not on Windows, and on Windows when the process listing gave
        // no positive PID or failed.
        File pidFile = new File(InstanceUtils.getCatalinaPid(instanceRoot));
        if (!pidFile.exists()) {
            throw new InstancePidNotFoundException(String.format("The PID File %s doesn't exist. This could mean the instance isn't running or the file was deleted.",
                pidFile.getAbsolutePath()));
        }
        String pidAsString = null;
        try {
            pidAsString = FileUtils.readFile(pidFile);
        } catch (IOException e) {
            throw new InstancePidReadFailedException(String.format("The PID File couldn't be read. %s", e.getMessage()));
        }

        // An empty PID file, as catalina.sh leaves when it cannot delete it, holds no PID.
        if (pidAsString.trim().isEmpty()) {
            throw new InstancePidNotFoundException(String.format("The PID File %s is empty. This could mean the instance isn't running.",
                pidFile.getAbsolutePath()));
        }
        // A PID file holding anything other than a bare integer throws an unchecked
        // NumberFormatException, which is not wrapped.
        return Integer.parseInt(pidAsString);
    }

    private static File getInstanceIdentifier(File root) {
        return new File(root, INSTANCE_IDENTIFIER);
    }

    /**
     * Returns the CATALINA_BASE for the instance
     * 
     * @param instanceRoot
     * @return
     * @throws InstanceException
     */
    public static String getCatalinaBase(File instanceRoot) throws InstanceException {
        try {
            // The canonical form is used so that it compares equal to the catalina.base argument
            // seen on running processes.
            return instanceRoot.getCanonicalPath();
        } catch (IOException e) {
            throw new InstanceException(e.getMessage());
        }
    }

    /**
     * Returns the CATALINA_HOME for the instance
     * 
     * @param instanceRoot
     * @return
     * @throws InstanceException
     */
    public static String getCatalinaHome(File instanceRoot) throws InstanceException {
        Versions versions = new StandardVersionsFactory().create(new File(TC_SERVER_CONFIGURATION_PROPERTIES.getProperty("runtimes.directory")));
        File tomcatVersionFile = new File(instanceRoot, "conf/tomcat.version");
        if (tomcatVersionFile.exists() && tomcatVersionFile.canRead()) {
            String tomcatVersion = null;
            try {
                tomcatVersion = FileUtils.readFile(tomcatVersionFile);
                // A relative path in tomcat.version is resolved against the JVM's working
                // directory, not the instance root.
                File testFile = new File(tomcatVersion);
                if (testFile.exists()) {
                    return testFile.getCanonicalPath();
                } else {
                    // the tomcat version value doesn't appear to be a directory
                    // it is likely it is a version, i.e. 6.0.32
                    File versionRoot = null;
                    try {
                        // A VersionException and a missing version root both end in the same
                        // "Unable to locate" error.
                        versionRoot = versions.getVersionRoot(VersionFactory.makeVersion(tomcatVersion));
                    } catch (VersionException e) {
                        // catch this exception, we're already dealing with the fact that there isn't a VersionRoot
                    }

                    if (versionRoot == null) {
                        // FIXME set the stop the user because the tc Runtime version doesn't exist
                        // Unable to locate tc Runtime version '%s'. Reinstall tc Runtime or use tcserver
                        // modify-version to point to a new tc Runtime version.
                        String version = InstanceUtils.getRuntimeVersion(instanceRoot);
                        throw new InstanceException(String.format(TOMCAT_VERSION_MISSING_MESSAGE, version));
                    } else {
                        return versionRoot.getCanonicalPath();
                    }
                }
            } catch (IOException e) {
                throw new InstanceException(e.getMessage());
            }
        } else {
            throw new InstanceException(String.format("Unable to read Runtime Version file: %s", tomcatVersionFile));
        }
    }

    /**
     * Returns the runtime version for a given instance
     * 
     * @param instanceRoot
     * @return
     * @throws InstanceException
     */
    public static String getRuntimeVersion(File instanceRoot) throws InstanceException {
        File tomcatVersionFile = new File(instanceRoot, "conf/tomcat.version");
        if (tomcatVersionFile.exists() && tomcatVersionFile.canRead()) {
            String tomcatVersion = null;
            try {
                tomcatVersion = FileUtils.readFile(tomcatVersionFile);
                File testFile = new File(tomcatVersion);
                if (!testFile.exists()) {
                    return tomcatVersion; // FIXME handle this a bit more explicitly
                } else {
                    // if the file exists return its name, that's a version directory.
                    // note the new version doesn't explicitly put tomcat- at the front, so just the entire version
                    // number
                    return testFile.getName().replace("tomcat-", "");
                }
            } catch (IOException e) {
                throw new InstanceException(e.getMessage());
            }
        } else {
            throw new InstanceException(String.format("Unable to read Runtime Version file: %s", tomcatVersionFile));
        }
    }

    /**
     * Returns a the value for the catalina script location
     * 
     * @param instanceRoot
     * @return
     * @throws InstanceException
     */
    private static String getCatalinaScript(File instanceRoot) throws InstanceException {
        try {
            // Any OS family other than UNIX gets the .bat script.
            return new File(getCatalinaHome(instanceRoot), String.format("bin/catalina%s", (OsFamily.current() == OsFamily.UNIX) ? ".sh" : ".bat")).getCanonicalPath();
        } catch (IOException e) {
            throw new InstanceException(e.getMessage());
        }
    }

    /**
     * Returns the value for the CATALINA_PID from the setenv.sh file (This is the value only, not the variable set i.e.
     * /usr/home/tmp/tcserver.pid not CATALINA_PID=/usr/home/tmp/tcserver.pid)
     * 
     * @param instanceRoot
     *            the root of the instance whose setenv.sh is read
     * @return
     * @throws InstanceException
     */
    public static String getCatalinaPid(File instanceRoot) throws InstanceException {
        File setEnv = new File(instanceRoot, "bin/setenv.sh");
        try {
            // A missing or empty CATALINA_PID, or an IOException while reading, falls back to
            // logs/tcserver.pid under the root. An InstanceException from resolving CATALINA_HOME
            // is not caught here and reaches the caller.
            String fileName = findPatternsValueInFile(SETENV_CATALINA_PID_PATTERN, setEnv);
            if (fileName != null && !fileName.isEmpty()) {

                if (fileName.contains(CATALINA_HOME_1)) {
                    fileName = fileName.replace(CATALINA_HOME_1, getCatalinaHome(instanceRoot));
                }
                if (fileName.contains(CATALINA_HOME_2)) {
                    fileName = fileName.replace(CATALINA_HOME_2, getCatalinaHome(instanceRoot));
                }
                if (fileName.contains(CATALINA_BASE_1)) {
                    fileName = fileName.replace(CATALINA_BASE_1, getCatalinaBase(instanceRoot));
                }
                if (fileName.contains(CATALINA_BASE_2)) {
                    fileName = fileName.replace(CATALINA_BASE_2, getCatalinaBase(instanceRoot));
                }

                // Relative values are resolved against the instance root, not the working
                // directory. For example, with base /srv/i, "$CATALINA_BASE/logs/x.pid" becomes
                // /srv/i/logs/x.pid.
                if (!(new File(fileName).isAbsolute())) {
                    fileName = new File(instanceRoot, fileName).getCanonicalPath();
                }
                return new File(fileName).getCanonicalPath();
            }
        } catch (IOException e) {
            // fall through
        }

        try {
            return new File(instanceRoot, InstanceUtils.PID_FILE).getCanonicalPath();
        } catch (IOException e) {
            throw new InstanceException(e.getMessage());
        }

    }

    /**
     * Returns the JAVA_HOME value.
     * 
     * <pre>
     * On windows this is the value:
     *  set.JAVA_HOME=C:\Program Files\Java\jdk1.6.0_31 to set RUNTIME_HOME on
     * </pre>
     * 
     * On unix this is all which is after the equals:
     * 
     * <pre>
     *  JAVA_HOME="/usr/lib/jvm/java-6-sun-1.6.0.26"
     * </pre>
     * 
     * @param instanceRoot
     * @return
     * @throws InstanceException
     */
    public static String getJavaHome(File instanceRoot) throws InstanceException {
        try {
            if (OsFamily.current() == OsFamily.WINDOWS) {
                File wrapperConf = new File(instanceRoot, "conf/wrapper.conf");
                String line = findPatternsValueInFile(WRAPPER_JAVA_HOME_PATTERN, wrapperConf);
                if (line != null) {
                    return line;
                } else {
                    // A not-found result returns a message in place of a path, not null or an
                    // exception. Read failures become an InstanceException.
                    return String.format("Unable to find JAVA_HOME in %s", wrapperConf.getCanonicalPath());
                }
            } else {
                File setEnv = new File(instanceRoot, "bin/setenv.sh");
                String line = findPatternsValueInFile(SETENV_JAVA_HOME_PATTERN, setEnv);
                if (line != null) {
                    return line;
                } else {
                    return String.format("Unable to find JAVA_HOME in %s", setEnv.getCanonicalPath());
                }
            }
        } catch (IOException e) {
            throw new InstanceException(e.getMessage());
        }
    }

    /**
     * Will apply a match to each line in the file. The match returns value is the first match to a line and the return
     * value in the matcher is the value for group(1)
     * 
     * @param match
     * @param file
     * @return
     * @throws IOException
     */
    private static String findPatternsValueInFile(Pattern match, File file) throws IOException {
        List<String> lines = FileUtils.readFileAsList(file);

        for (String line : lines) {
            // matches() requires the whole line to match. The first matching line wins, and later
            // assignments are ignored.
            Matcher matcher = match.matcher(line);
            if (matcher.matches()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    public static void runWrapperCommand(File instanceRoot, IndentingPrintStream out, String command, List<String> optional, boolean jpda) throws InstanceException {

        String instanceName = instanceRoot.getName();
        String commandSwitch = getCommandSwitchFromCommandName(command);
        String catalinaHome = getCatalinaHome(instanceRoot);
        String catalinaBase = getCatalinaBase(instanceRoot);
        String wrapperConf = String.format("%s/conf/wrapper.conf", catalinaBase);
        String catalinaPid = getCatalinaPid(instanceRoot);
        String user = "";
        String arch = "win32";

        File wrapperArch = new File(catalinaBase, "conf/wrapper.arch");
        if (wrapperArch.canRead()) {
            try {
                // The file content is used verbatim as the directory under bin that holds
                // wrapper.exe. If the file is missing or unreadable, win32 is used.
                arch = FileUtils.readFile(wrapperArch);
            } catch (IOException e) {
                // FIXME ignore this exception, we'll use the default
            }
        }

        // getCatalinaHome has already resolved the path. This catches a home that resolves but
        // cannot be read.
        if (!new File(catalinaHome).canRead()) {
            // FIXME set the stop the user because the tc Runtime version doesn't exist
            // Unable to locate tc Runtime version '%s'. Reinstall tc Runtime or use tcserver
            // modify-version to point to a new tc Runtime version.
            String version = InstanceUtils.getRuntimeVersion(instanceRoot);
            throw new InstanceException(String.format(TOMCAT_VERSION_MISSING_MESSAGE, version));
        }

        String wrapperBin = String.format("%s/bin/%s/wrapper.exe", catalinaBase, arch);

        List<String> wrapperCommandLine = new ArrayList<String>();

        // The wrapper is run in a new console window through start /wait. For this command the
        // method returns right after starting the process, without reading output or waiting.
        if (command.equals("console")) {
            wrapperCommandLine.add("cmd");
            wrapperCommandLine.add("/c");
            wrapperCommandLine.add("start");
            wrapperCommandLine.add("/wait");
            wrapperCommandLine.add("cmd");
            wrapperCommandLine.add("/c");
        }

        wrapperCommandLine.add(wrapperBin);
        wrapperCommandLine.add(commandSwitch);
        wrapperCommandLine.add(wrapperConf);

        if (jpda) {
            out.println("Enabling JPDA");
            String jpdaOpts = getEnv("JPDA_OPTS", null);
            if (jpdaOpts != null && !jpdaOpts.isEmpty()) {
                out.println(String.format("Using %s", jpdaOpts));
                // JVM option slot 9 is used for the debug agent.
                wrapperCommandLine.add(String.format("set.wrapper.java.additional.9=%s", jpdaOpts));
            } else {
                String rawJpda = "-agentlib:jdwp=transport=%s,address=%s,server=y,suspend=%s";
                String jpdaTransport = getEnv("JPDA_TRANSPORT", "dt_socket");
                String jpdaAddress = getEnv("JPDA_ADDRESS", "8000");
                String jpdaSuspend = getEnv("JPDA_SUSPEND", "n");
                // With no variables set, the value is
                // "-agentlib:jdwp=transport=dt_socket,address=8000,server=y,suspend=n".
                String formatted = String.format("\"set.wrapper.java.additional.9=%s\"", String.format(rawJpda, jpdaTransport, jpdaAddress, jpdaSuspend));
                out.println(String.format("Using %s", formatted));
                wrapperCommandLine.add(formatted);

                wrapperCommandLine.add("wrapper.debug=TRUE");
            }
        }

        wrapperCommandLine.add(String.format("set.CATALINA_BASE=%s", catalinaBase));
        wrapperCommandLine.add(String.format("set.CATALINA_HOME=%s", catalinaHome));
        wrapperCommandLine.add(String.format("set.ARCH=%s", arch));
        if (user.length() > 0) { // FIXME populate the user
            wrapperCommandLine.add(String.format("wrapper.ntservice.account=.\\%s wrapper.ntservice.password.prompt=TRUE", user));
        }
        // Spaces, colons and backslashes become '-'. For example, "C:\tc servers\inst1" gives the
        // service id "tcruntime-C--tc-servers-inst1". The same base path therefore always maps to
        // the same service.
        wrapperCommandLine.add(String.format("set.wrapper.ntservice.id=tcruntime-%s", InstanceUtils.formatCatalinaBaseForWindowsServiceId(catalinaBase)));
        wrapperCommandLine.add(String.format("set.INSTANCE_NAME=%s", instanceName));

        // add the optional parameters
        if (optional != null) {
            // Optional arguments come last, after all the set.* properties.
            wrapperCommandLine.addAll(optional);
        }

        ProcessBuilder pb = new ProcessBuilder();

        pb.directory(new File(catalinaBase));
        // The child inherits this JVM's environment, with the three CATALINA_* variables
        // overridden.
        Map<String, String> env = pb.environment();
        env.put("CATALINA_HOME", catalinaHome);
        env.put("CATALINA_BASE", catalinaBase);
        env.put("CATALINA_PID", catalinaPid);

        String[] cmd = wrapperCommandLine.toArray(new String[wrapperCommandLine.size()]);

        pb.command(cmd);
        BufferedReader in = null;
        try {
            pb.redirectErrorStream(true);
            Process process = pb.start();
            in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));

            // intercept the console command, and return immediately.
            if (command.equals("console")) {
                return;
            }

            // Dump any errors and output so that our caller can figure out what to do
            String line;

            // For silentstatus only the exit value is written to out, never the wrapper's text.
            // getWrapperStatus depends on this to parse a bare integer.
            if (command.equals("silentstatus")) {
                // We're asking for the status, capture just that and not any other output
                process.waitFor();

                out.println(String.format("%s", process.exitValue()));
            } else {
                while ((line = in.readLine()) != null) {
                    out.println(line);
                }
            }

        } catch (IOException e) {
            throw new InstanceException(e.getMessage());
        } catch (InterruptedException e) {

        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static String getEnv(String name, String defaultValue) {
        String value = System.getenv(name);
        if (value != null && !value.isEmpty()) {
            return value;
        }
        return defaultValue;
    }

    public static void runCatalinaCommand(File instanceRoot, IndentingPrintStream out, String command, boolean jpda) throws InstanceException {

        String catalinaHome = getCatalinaHome(instanceRoot);
        String catalinaBase = getCatalinaBase(instanceRoot);
        String catalinaPid = InstanceUtils.getCatalinaPid(instanceRoot);
        String catalinaScript = getCatalinaScript(instanceRoot);

        if (!new File(catalinaHome).canRead()) {
            // FIXME set the stop the user because the tc Runtime version doesn't exist
            // Unable to locate tc Runtime version '%s'. Reinstall tc Runtime or use tcserver
            // modify-version to point to a new tc Runtime version.
            String version = InstanceUtils.getRuntimeVersion(instanceRoot);
            throw new InstanceException(String.format(TOMCAT_VERSION_MISSING_MESSAGE, version));
        }

        ProcessBuilder pb = new ProcessBuilder();
        pb.directory(new File(catalinaBase));
        Map<String, String> env = pb.environment();
        env.put("CATALINA_HOME", catalinaHome);
        env.put("CATALINA_BASE", catalinaBase);
        // Exporting CATALINA_PID makes the catalina script record the PID at the same path that
        // getInstancePid reads.
        env.put("CATALINA_PID", catalinaPid);

        String[] cmd;

        if (OsFamily.current() == OsFamily.WINDOWS) {
            if (jpda) {
                out.println("Enabling JPDA");
                // start /wait gives the script its own console window, and the outer cmd waits for
                // it to finish.
                cmd = new String[] { "cmd", "/c", "start", "/wait", "cmd", "/c", catalinaScript, "jpda", command };
            } else {
                cmd = new String[] { "cmd", "/c", "start", "/wait", "cmd", "/c", catalinaScript, command };
            }
        } else {
            if (jpda) {
                out.println("Enabling JPDA");
                cmd = new String[] { catalinaScript, "jpda", command };
            } else {
                cmd = new String[] { catalinaScript, command };
            }
        }

        pb.command(cmd);
        BufferedReader in = null;
        Process process = null;
        try {
            pb.redirectErrorStream(true);
            process = pb.start();

            // intercept the run command; on windows return immediately, otherwise destroy the process on shutdown.
            if (command.equals("run") && OsFamily.current() == OsFamily.WINDOWS) {
                return;
            } else if (command.equals("run")) {
                // Only reached when not on windows, as windows returned above.

                // add a shutdownhook that destroys the process. this forwards the shutdown command on to the catalina
                // instance
                final Process finalProcess = process; // XXX hack to make process final
                // Destroying the child when this JVM exits passes the shutdown on to the catalina
                // process started by "run".
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        finalProcess.destroy();
                    }
                });
            }

            in = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));

            // Dump any errors and output so that our caller can figure out what to do
            String line;
            while ((line = in.readLine()) != null) {
                out.println(line);
            }

            process.waitFor();
        } catch (IOException e) {
            throw new InstanceException(e.getMessage());
        } catch (InterruptedException e) {

        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    static void windowsKill(int pid) throws InstanceException {
        // force terminate an process
        ProcessRunner processRunner = new StandardProcessRunner();
        try {
            // /F terminates the process forcibly. An interruption is ignored.
            processRunner.run(new String[] { "taskkill", "/F", "/PID", String.valueOf(pid) });
        } catch (IOException e) {
            throw new InstanceException(e.getMessage());
        } catch (InterruptedException e) {
            // ignore interruption
        }
    }

    static int findPidOfRunningInstanceOnWindows(File instanceRoot) throws InstanceException, InstancePidNotFoundException {
        LineCollectingOutputWriter stdout = new LineCollectingOutputWriter();
        LineCollectingOutputWriter stderr = new LineCollectingOutputWriter();
        ProcessRunner processRunner = new StandardProcessRunner(stdout, stderr);
        try {
            processRunner.run(WINDOWS_PID_FINDER_COMMAND);
            for (String line : stdout.getLines()) {
                // Only the quoted form -Dcatalina.base="<canonical path>" matches, so the path
                // must be written exactly as getCanonicalPath returns it. The first matching line
                // wins. A matching line with no digits is skipped.
                if (line.contains(String.format("-Dcatalina.base=\"%s\"", instanceRoot.getCanonicalPath()))) {
                    Matcher m = WINDOWS_PROCESS_MAP_PATTERN_FOR_PID.matcher(line);
                    if (m.find()) {
                        return Integer.parseInt(m.group(1));
                    }
                }
            }
        } catch (IOException e) {
            throw new InstanceException(e.getMessage());
        } catch (InterruptedException e) {
            throw new InstanceException(e.getMessage());
        }
        throw new InstancePidNotFoundException("PID not found");
    }

    /**
     * An unrecognised command yields "", which is still passed to the wrapper as an argument.
     */
    private static String getCommandSwitchFromCommandName(String command) {
        String commandSwitch = "";
        if (command.equals("start")) {
            commandSwitch = "-t";
        } else if (command.equals("stop")) {
            commandSwitch = "-p";
        } else if (command.equals("install")) {
            commandSwitch = "-i";
        } else if (command.equals("uninstall")) {
            commandSwitch = "-r";
        } else if (command.equals("run")) {
            commandSwitch = "-c";
        } else if (command.equals("status")) {
            commandSwitch = "-q";
        } else if (command.equals("silentstatus")) {
            commandSwitch = "-qs";
        }
        return commandSwitch;
    }

    private static String formatCatalinaBaseForWindowsServiceId(String catalinaBase) {
        return catalinaBase.replaceAll("[ :\\\\]", "-");
    }
}
