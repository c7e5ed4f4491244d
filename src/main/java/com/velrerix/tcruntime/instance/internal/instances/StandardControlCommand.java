/*
 * Drives the lifecycle of one tc Runtime instance directory: printing its details and status,
 * starting, stopping, running it in the foreground, installing or removing it as a Windows
 * service, and deleting it. Commands that change state first check running or installed state
 * through the private isRunning or InstanceUtils. They then hand the real work to catalina or
 * wrapper scripts via InstanceUtils, or to kill/taskkill processes spawned here. The only state is
 * the instance root and PID file path fixed at construction, and each state check goes to
 * InstanceUtils on every call rather than being cached. Windows and other platforms take separate
 * branches for launching, stopping and reporting service install status.
 */
package com.velrerix.tcruntime.instance.internal.instances;

import com.velrerix.tcruntime.instance.internal.os.DefaultProcessFinder;
import com.velrerix.tcruntime.instance.internal.os.ProcessFinderException;
import com.velrerix.tcruntime.instance.internal.os.ProcessFinderPermissionDeniedException;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;
import com.velrerix.tcruntime.instance.internal.util.StringUtils;
import com.velrerix.tcruntime.instance.internal.util.TcsVersionUtils;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class StandardControlCommand implements ControlCommand {

    /**
     * Receives stderr lines and non-zero exit codes from spawned kill commands, plus the causes of
     * failures that kill wraps.
     */
    private static final Logger logger = Logger.getLogger(StandardControlCommand.class.getName());

    /**
     * Fallback PID file path, relative to the instance root, used when
     * InstanceUtils.getCatalinaPid cannot resolve one.
     */
    private static final String INSTANCE_PID_FILE = "logs/tcserver.pid";

    private final String instanceName;

    private final File instancesDirectory;

    /**
     * The instance's own directory: instancesDirectory joined with the instance name, e.g. name
     * web1 under /opt/instances gives /opt/instances/web1.
     */
    private final File instanceRoot;

    /**
     * PID file that run writes and stop deletes; deletePid resolves its own path instead of using
     * this field.
     */
    private final File instancePidFile;

    public StandardControlCommand(String name, File instancesDirectory) {
        this.instanceName = name;
        this.instancesDirectory = instancesDirectory;
        this.instanceRoot = new File(this.instancesDirectory, name);

        File instancePidFile;
        // Resolved once here; if getCatalinaPid throws InstanceException the path falls back to
        // logs/tcserver.pid under the instance root, so that exception never escapes the
        // constructor.
        try {
            instancePidFile = new File(InstanceUtils.getCatalinaPid(instanceRoot));
        } catch (InstanceException e) {
            instancePidFile = new File(instanceRoot, INSTANCE_PID_FILE);
        }
        this.instancePidFile = instancePidFile;
    }

    /**
     * Collects instance, runtime and tc Server details into an ordered map and prints them as
     * aligned key/value lines; with withStatus the install and running status rows are appended
     * after them. An IOException from resolving canonical paths and a VersionException from
     * reading the tc Server version are both rethrown as InstanceException carrying only the
     * original message.
     */
    public void info(IndentingPrintStream out, boolean withStatus) throws InstanceException {
        try {
            // LinkedHashMap keeps insertion order, so rows print in exactly the order of the puts
            // below.
            Map<String, String> infoMap = new LinkedHashMap<String, String>();

            File installationDirectory = DirectoryUtils.getInstallationDirectory();

            infoMap.put("Instance Name", this.instanceName);
            infoMap.put("CATALINA_BASE", InstanceUtils.getCatalinaBase(this.instanceRoot));
            infoMap.put("CATALINA_HOME", InstanceUtils.getCatalinaHome(this.instanceRoot));
            infoMap.put("JAVA_HOME", InstanceUtils.getJavaHome(this.instanceRoot));
            infoMap.put("tc Runtime Version", InstanceUtils.getRuntimeVersion(this.instanceRoot));
            Version tcsVersion;
            try {
                tcsVersion = TcsVersionUtils.getTcsVersion();
            } catch (VersionException e) {
                throw new InstanceException(e.getMessage());
            }
            infoMap.put("tc Server Version", tcsVersion.toString());
            infoMap.put("tc Server Installation Directory", installationDirectory.getCanonicalPath());

            if (withStatus) {
                infoMap.putAll(getStatusMap());
            }

            printMapToPrintStream(out, infoMap);
        } catch (IOException e) {
            throw new InstanceException(e.getMessage());
        }
    }

    private void printMapToPrintStream(IndentingPrintStream out, Map<String, String> infoMap) {
        // Builds a left-justified column format whose width is the helper's key length plus three,
        // leaving room for the appended colon and a gap; if the helper returns 14, the format is
        // %-17s%s and "Running Status:" (15 chars) gets two spaces of padding before its value.
        String lineFormat = String.format("%%-%ds%%s", StringUtils.getMaxStringLength(infoMap.keySet()) + 3);

        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            out.println(String.format(lineFormat, String.format("%s:", key), value));
        }
    }

    /**
     * Prints only the status rows, using the same alignment rule as info.
     */
    public void status(IndentingPrintStream out) throws InstanceException {
        printMapToPrintStream(out, getStatusMap());
    }

    /**
     * Builds the status rows: on Windows an Install Status row decoded from the wrapper bits, then
     * always Running Status. A PID file that cannot be parsed surfaces from getPidStatus as
     * InstancePidReadFailedException and is rethrown as InstanceException.
     */
    private Map<String, String> getStatusMap() throws InstanceException {
        Map<String, String> statusMap = new LinkedHashMap<String, String>();

        String status;
        try {
            status = getPidStatus();
        } catch (InstancePidReadFailedException e) {
            throw new InstanceException(e.getMessage());
        }

        // Status is computed first but inserted last, so on Windows Install Status prints above
        // Running Status.
        if (OsFamily.current() == OsFamily.WINDOWS) {
            // Wrapper status bits: 0 installed, 3 automatic, 4 manual, 5 disabled start
            BigInteger installStatus = BigInteger.valueOf(InstanceUtils.getWrapperStatus(this.instanceRoot));
            StringBuilder installStatusDetails = new StringBuilder();
            if (installStatus.testBit(0)) {
                installStatusDetails.append("Installed");
                // The start-mode checks form an else-if chain, so only the first set bit among 3,
                // 4 and 5 is reported; e.g. status 9 (binary 1001) gives "Installed, automatic
                // start", 25 (11001) still gives automatic, and 1 gives plain "Installed".
                if (installStatus.testBit(3)) {
                    installStatusDetails.append(", automatic start");
                } else if (installStatus.testBit(4)) {
                    installStatusDetails.append(", manual start");
                } else if (installStatus.testBit(5)) {
                    installStatusDetails.append(", disabled start");
                }
            } else {
                // With bit 0 clear no start mode is reported, even if higher bits are set.
                installStatusDetails.append("Not installed");
            }
            statusMap.put("Install Status", installStatusDetails.toString());
        }
        statusMap.put("Running Status", status);
        return statusMap;
    }

    /**
     * Launches the instance in the background, pauses wait seconds, then confirms it is up and
     * prints its PID. On Windows the service must already be installed. If the instance is running
     * with a readable PID the start is refused; running with no PID file falls through and starts
     * anyway. A PID file whose process does not belong to this instance is cleared before
     * launching.
     */
    public void start(IndentingPrintStream out, int wait) throws InstanceException {
        if (OsFamily.current() == OsFamily.WINDOWS) {
            if (!InstanceUtils.isInstalled(this.instanceRoot)) {
                throw new InstanceException(
                        "Instance not installed. Install first or run as a foreground process.");
            }
        }

        if (isRunning()) {
            // Instance is running, try to find PID and report that, or throw error
            // if the PID file couldn't be read
            try {
                // The exception is built only after getInstancePid succeeds; if the lookup throws,
                // control jumps to the catches below instead.
                throw new InstanceException(String.format("Instance already running as PID %s", InstanceUtils
                        .getInstancePid(this.instanceRoot)));
            } catch (InstancePidNotFoundException e) {
                // Running, but no PID found; continue with the start.
            } catch (InstancePidReadFailedException e) {
                throw new InstanceException("Instance running but PID file coudn't be read.");
            }
        }

        // Prints the instance details, without status, before anything is launched.
        info(out, false);

        checkForAndDeleteIncorrectPidFile(out);

        // Windows starts through the installed service wrapper, other systems through the catalina
        // script's start command.
        if (OsFamily.current() == OsFamily.WINDOWS) {
            runWrapperCommand(out, "start", false);
        } else {
            runCatalinaCommand(out, "start", false);
        }

        try {
            // A single fixed pause rather than polling: the instance must be up once wait seconds
            // have passed, or the start is reported as failed even if it comes up later; wait 0
            // checks at once.
            sleep(wait);
            if (!InstanceUtils.isRunning(this.instanceRoot)) {
                throw new InstanceException("Instance start failed");
            }

            int pid = InstanceUtils.getInstancePid(this.instanceRoot);
            out.println(String.format("Instance running as PID %s", pid));
        } catch (InstancePidNotFoundException e) {
            // A running process with no PID file after the pause is also treated as a failed
            // start.
            throw new InstanceException("Instance start failed");
        } catch (InstancePidReadFailedException e) {
            throw new InstanceException(e.getMessage());
        } catch (InstanceRunningFailedException e) {
            throw new InstanceException(e.getMessage());
        }
    }

    /**
     * Removes a PID file whose PID no longer belongs to this instance, e.g. one left behind by a
     * crash and since reused by another program. Every failure, including a missing or unreadable
     * PID file or a failing process lookup, is swallowed, so start and run carry on regardless.
     */
    private void checkForAndDeleteIncorrectPidFile(IndentingPrintStream out) {
        try {
            int pid = InstanceUtils.getInstancePid(this.instanceRoot);
            DefaultProcessFinder defaultProcessFinder = new DefaultProcessFinder();
            try {
                // Delete the PID file if no process with this PID belongs to this instance
                if (!defaultProcessFinder.isProcessRunning(pid, String.format("-Dcatalina.base=%s", this.instanceRoot
                        .getAbsolutePath()))) {
                    deletePid(out, this.instanceRoot);
                }
            } catch (ProcessFinderPermissionDeniedException e) {
                // No permission to query the PID; treat the PID file as stale.
                deletePid(out, this.instanceRoot);
            }
        } catch (InstancePidNotFoundException | InstancePidReadFailedException | ProcessFinderException
                | InstanceException e) {
            // Ignore.
        }
    }

    /**
     * Resolves the PID path through getCatalinaPid again rather than the cached field, so if that
     * lookup throws nothing is deleted and the caller's catch silences it. A failed delete is only
     * reported on out, not thrown.
     */
    private void deletePid(IndentingPrintStream out, File instanceRoot) throws InstanceException {
        File pidFile = new File(InstanceUtils.getCatalinaPid(instanceRoot));
        out.println("Deleting stale PID file.");
        if (!pidFile.delete()) {
            out.println("Could not delete PID file");
        }
    }

    /**
     * Stops the instance, refusing if it is not running. Windows asks the service wrapper to stop
     * when it reports the service running, then kills any remaining process directly and checks
     * once after a second. Other systems send TERM, wait up to timeout seconds, escalate to KILL,
     * and finally remove the PID file.
     */
    public void stop(IndentingPrintStream out, Integer timeout) throws InstanceException {
        // If the instance isn't running there is nothing to stop
        if (!isRunning()) {
            throw new InstanceException("Instance not running");
        }

        if (OsFamily.current() == OsFamily.WINDOWS) {
            // Only issue the wrapper stop command when the wrapper reports the service as running.
            int status = InstanceUtils.getWrapperStatus(this.instanceRoot);
            if (BigInteger.valueOf(status).testBit(1)) {
                List<String> optionalArgs = new ArrayList<String>();
                // The wrapper's own shutdown timeout is set to the same timeout, followed by a
                // half-second pause before the direct kill.
                optionalArgs.add(String.format("wrapper.shutdown.timeout=%s", timeout));
                runWrapperCommand(out, "stop", optionalArgs, false);
                sleep(0.5);
            }
            try {
                // Runs whether or not the wrapper stop was issued, so a process still alive
                // afterwards is killed directly.
                int pid = InstanceUtils.findPidOfRunningInstanceOnWindows(this.instanceRoot);
                InstanceUtils.windowsKill(pid);
            } catch (InstancePidNotFoundException e) {
                // No PID found; the instance may already have been stopped via the Windows Service.
            }
            sleep(1);
            if (isRunning()) {
                throw new InstanceException("The stop command failed to stop the instance.");
            }
            out.println("Instance stopped");
            return;
        }

        // Signal 15 (TERM) lets the instance shut down in an orderly way before any escalation.
        kill(15);
        sleep(0.5); // Wait briefly following issuance of TERM signal
        int i = 0;
        // Polls once per second; e.g. timeout 3 allows roughly 0.5 + 3 seconds before KILL, and
        // timeout 0 goes straight to the check below.
        while (i < timeout && isRunning()) {
            sleep(1); // Continue waiting until the timeout period is reached if the instance
                      // refuses to stop.
            i++;
        }
        if (isRunning()) {
            out.println(String.format("Instance didn't terminate withing %s seconds, forcibly killing it.", timeout));
            // Signal 9 (KILL) cannot be handled by the process, so this is the last attempt before
            // failing.
            kill(9);
            sleep(1); // Wait following issuance of KILL signal
        }
        if (isRunning()) {
            throw new InstanceException("Unable to stop instance or instance!");
        }
        // The PID file is removed only after the process is confirmed gone; a failed delete is an
        // error even though the instance did stop.
        if (this.instancePidFile.exists()) {
            if (!this.instancePidFile.delete()) {
                throw new InstanceException(String.format("Instance stopped but was unable to delete PID file %s",
                        this.instancePidFile));
            }
        }
        out.println("Instance stopped");
    }

    /**
     * Sends a signal to the PID read for this instance. On UNIX the shell kill command carries the
     * given signal number; on any other OS family taskkill /F is used and signal is not used.
     * stderr is read to the end and logged before waitFor, so the child cannot stall on a full
     * pipe; a non-zero exit becomes InstanceException. Each failure is logged at FINE with its
     * cause and rethrown as InstanceException with only its message.
     */
    private void kill(int signal) throws InstanceException {
        try {
            int pid = InstanceUtils.getInstancePid(this.instanceRoot);
            ProcessBuilder pb = new ProcessBuilder();
            String[] cmd;
            if (OsFamily.current() == OsFamily.UNIX) {
                cmd = new String[] { "/bin/sh", "-c", String.format("kill -%s %s", signal, String.valueOf(pid)) };
            } else {
                cmd = new String[] { "taskkill", "/PID", String.valueOf(pid), "/F" };
            }
            pb.command(cmd);
            Process process = pb.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                logger.log(Level.SEVERE, String.format("kill stderr: %s", line));
            }
            IoUtils.closeQuietly(reader, process.getInputStream(), process.getOutputStream());
            int returnCode = process.waitFor();
            if (returnCode != 0) {
                logger.log(Level.SEVERE, String.format("%s returned %s", Arrays.toString(cmd), returnCode));
                throw new InstanceException(String.format("Unable to execute %s, returned %s", Arrays.toString(cmd),
                        returnCode));
            }
        } catch (InstancePidNotFoundException e) {
            logger.log(Level.FINE, e.getMessage(), e);
            throw new InstanceException(e.getMessage());
        } catch (InstancePidReadFailedException e) {
            logger.log(Level.FINE, e.getMessage(), e);
            throw new InstanceException(e.getMessage());
        } catch (IOException e) {
            logger.log(Level.FINE, e.getMessage(), e);
            throw new InstanceException(e.getMessage());
        } catch (InterruptedException e) {
            logger.log(Level.FINE, e.getMessage(), e);
            throw new InstanceException(e.getMessage());
        }
    }

    /**
     * Registers the instance as a service through the wrapper, refusing if already installed; a
     * non-null username is passed as a user=<name> argument, otherwise no extra arguments are
     * sent.
     */
    public void install(IndentingPrintStream out, String username) throws InstanceException {
        if (InstanceUtils.isInstalled(this.instanceRoot)) {
            throw new InstanceException("Instance already installed.");
        }

        List<String> optional = new ArrayList<String>();
        if (username != null) {
            optional.add(String.format("user=%s", username));
        }

        runWrapperCommand(out, "install", optional, false);
    }

    /**
     * Refuses while running, then uninstalls and installs again with the same optional user
     * argument. Install state is not checked first, so the uninstall step runs whatever the
     * current state.
     */
    public void reinstall(IndentingPrintStream out, String username) throws InstanceException {
        if (isRunning()) {
            throw new InstanceException("Can not reinstall a running service.");
        }

        List<String> optional = new ArrayList<String>();
        if (username != null) {
            optional.add(String.format("user=%s", username));
        }
        runWrapperCommand(out, "uninstall", false);
        runWrapperCommand(out, "install", optional, false);
    }

    /**
     * Destroys the instance by deleting its directory. The instance must not be running, and on Windows it must not
     * be installed; otherwise an exception is thrown.
     * 
     * @throws InstanceException
     */
    public void destroy(IndentingPrintStream out, boolean ignoreConfirmation) throws InstanceException {
        // Running instance can't be deleted
        if (isRunning()) {
            throw new InstanceException("Can not destroy a running instance.");
        }

        // Installed Windows instance can't be deleted
        if (OsFamily.current().equals(OsFamily.WINDOWS) && InstanceUtils.isInstalled(this.instanceRoot)) {
            throw new InstanceException("Can not destroy an installed instance.");
        }

        String instanceRootString;
        try {
            instanceRootString = this.instanceRoot.getCanonicalPath();
        } catch (IOException e) {
            throw new InstanceException(String.format("An IOException occurred while attempting to "
                    + "determine the canonical path to the instance. This indicates an error at the OS level. "
                    + "Message: %s", e.getMessage()));
        }

        // Without ignoreConfirmation a console is required to ask the user; with it, the removal
        // is only announced.
        if (!ignoreConfirmation) {
            if (System.console() == null) {
                throw new ConsoleNotFoundException("No console found");
            }
            // String.valueOf turns a null from readLine (end of input) into "null", which counts
            // as no. Lowercasing accepts Y and YES as well; anything else, including an empty
            // answer, aborts.
            String answer = String.valueOf(System.console().readLine(
                    "This command will permanently destroy %s and all it's contents. Continue? [y/N]",
                    instanceRootString)).toLowerCase();
            if (!answer.equals("y") && !answer.equals("yes")) {
                throw new InstanceException("User aborted removal of instance.");
            }
        } else {
            out.println(String.format("Removing %s and all contents", instanceRootString));
        }

        try {
            // The canonical path is only shown to the user; deletion works on the File as
            // constructed.
            FileUtils.deepDelete(this.instanceRoot);
        } catch (IOException e) {
            throw new InstanceException(String.format("Removal of instance failed: %s", e.getMessage()));
        }
        out.println("Instance destroyed");
        return;
    }

    /**
     * Removes the service registration; the instance must be installed and not running, checked in
     * that order.
     */
    public void uninstall(IndentingPrintStream out) throws InstanceException {
        if (!InstanceUtils.isInstalled(this.instanceRoot)) {
            throw new InstanceException("Instance not installed.");
        }
        if (isRunning()) {
            throw new InstanceException("Can not uninstall a running service.");
        }

        runWrapperCommand(out, "uninstall", false);
    }

    /**
     * Because stop throws when the instance is not running, restarting a stopped instance fails
     * before start is reached.
     */
    public void restart(IndentingPrintStream out, int timeout, int wait) throws InstanceException {
        stop(out, timeout);
        start(out, wait);
    }

    /**
     * Runs the instance in the foreground. This JVM's own PID is written to the PID file first and
     * scheduled for deletion when the JVM exits, so the file names this process while it runs.
     */
    public void run(IndentingPrintStream out, boolean jpda) throws InstanceException {
        if (isRunning()) {
            throw new InstanceException("Can not run an already running instance.");
        }
        info(out, false);

        checkForAndDeleteIncorrectPidFile(out);

        String currentPid = getCurrentPid();
        try {
            FileUtils.writeFile(currentPid, this.instancePidFile, false);
            this.instancePidFile.deleteOnExit();
        } catch (IOException e) {
            throw new InstanceException(String.format("Unable to write PID to file. %s", e.getMessage()));
        }
        if (OsFamily.current() == OsFamily.WINDOWS) {
            out
                    .println("Running in new window. Closing that window will terminate the tc Runtime instance.");
        }
        runCatalinaCommand(out, "run", jpda);
    }

    /**
     * Takes the text before the first @ of the runtime MXBean name, which on common JVMs has the
     * form pid@host; e.g. 12345@host yields 12345.
     */
    private String getCurrentPid() {
        return ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
    }

    @Override
    public String toString() {
        return String.format("ControlCommand - %s", this.instanceRoot);
    }

    private void runCatalinaCommand(IndentingPrintStream out, String command, boolean jpda) throws InstanceException {
        InstanceUtils.runCatalinaCommand(this.instanceRoot, out, command, jpda);
    }

    /**
     * Form with no optional wrapper arguments; it passes a null list.
     */
    private void runWrapperCommand(IndentingPrintStream out, String command, boolean jpda) throws InstanceException {
        runWrapperCommand(out, command, null, jpda);
    }

    private void runWrapperCommand(IndentingPrintStream out, String command, List<String> optional, boolean jpda)
            throws InstanceException {
        InstanceUtils.runWrapperCommand(this.instanceRoot, out, command, optional, jpda);
    }

    /**
     * Converts seconds to milliseconds with truncation, e.g. 0.5 gives 500 ms. An interrupt ends
     * the pause early and is swallowed, so callers carry on as if the full time had passed.
     */
    private void sleep(double seconds) {
        try {
            Thread.sleep((long) (seconds * 1000.0));
        } catch (InterruptedException e1) {
            // Nothing to do
        }
    }

    /**
     * Checks the state of the PID file, and the running status of the instance and returns a String summarizing that.
     * 
     * @return A String describing the instance status
     * @throws InstancePidReadFailedException
     */
    private String getPidStatus() throws InstancePidReadFailedException {
        int pid;
        try {
            // Outcomes: a readable PID and a running instance give "Running as PID n"; a PID but
            // no running instance gives the PID-file note; no PID gives "Not running"; a read
            // failure or an InstanceException from isRunning gives "Unknown". Only a
            // NumberFormatException escapes, as InstancePidReadFailedException naming the PID
            // file.
            pid = InstanceUtils.getInstancePid(this.instanceRoot);
            if (!isRunning()) {
                return "Not running, however a PID file exists.";
            }
            return String.format("Running as PID %s", pid);
        } catch (InstancePidReadFailedException e) {
            return "Unknown";
        } catch (InstancePidNotFoundException e) {
            return "Not running";
        } catch (InstanceException e) {
            return "Unknown";
        } catch (NumberFormatException e) {
            throw new InstancePidReadFailedException(String.format(
                    "The PID file %s doesn't contain an integer "
                            + "representing a PID", this.instancePidFile));
        }
    }

    /**
     * Checks if the instance is actually running, ie. tc Runtime's internal running state, not necessarily the Windows
     * Service.
     * 
     * @return True if running, false otherwise
     * @throws InstanceException Thrown if the method couldn't be reliably determined.
     */
    private boolean isRunning() throws InstanceException {
        try {
            // Turns the two specific failures into InstanceException with a prefix saying which
            // step failed, so the commands only have to handle InstanceException.
            return InstanceUtils.isRunning(this.instanceRoot);
        } catch (InstancePidReadFailedException e) {
            throw new InstanceException(String.format("Unable to read PID file of instance. %s", e.getMessage()));
        } catch (InstanceRunningFailedException e) {
            throw new InstanceException(String.format("Unable to determine if instance is running. %s", e
                    .getMessage()));
        }
    }
}
