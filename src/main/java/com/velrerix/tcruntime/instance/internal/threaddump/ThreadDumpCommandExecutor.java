/*
 * Takes one or more thread dumps of a running instance by running the JDK jstack tool against the
 * instance's PID and writing each dump into the instance's logs/threaddump.log. execute resolves
 * the instances directory from the context or the default, confirms the instance is running,
 * locates jstack under a JAVA_HOME, reads the PID, then loops count times with a pause of interval
 * seconds between dumps. JAVA_HOME is taken from the context first, then from the instance's own
 * startup configuration via findInstanceJavaHome, then from the environment. Failures from lower
 * layers are rethrown as CommandExecutionFailedException with a formatted message, and progress
 * lines go to the shared indenting print stream.
 */
package com.velrerix.tcruntime.instance.internal.threaddump;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.InstancePidNotFoundException;
import com.velrerix.tcruntime.instance.internal.instances.InstancePidReadFailedException;
import com.velrerix.tcruntime.instance.internal.instances.InstanceRunningFailedException;
import com.velrerix.tcruntime.instance.internal.instances.InstanceUtils;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.processrunner.LineCollectingOutputWriter;
import com.velrerix.tcruntime.instance.internal.processrunner.ProcessRunner;
import com.velrerix.tcruntime.instance.internal.processrunner.StandardProcessRunner;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ThreadDumpCommandExecutor implements CommandExecutor<ThreadDumpContext> {

    private static final String JAVA_HOME_STRING = "JAVA_HOME"; //$NON-NLS-1$
    
    /**
     * Relative path of jstack inside a JDK home, built with the platform separator; getExtension
     * appends .exe on Windows, giving bin\jstack.exe there and bin/jstack elsewhere.
     */
    private static final String BIN_JSTACK = String.format("bin%sjstack", File.separator); //$NON-NLS-1$

    /**
     * Resolved against the instance root, so dumps go to <instance root>/logs/threaddump.log.
     */
    private static final String LOGS_THREADDUMP = String.format("logs%sthreaddump.log", File.separator); //$NON-NLS-1$

    private final static String INSTANCE_RUNNING_FAILED_MESSAGE = "Unable to determine if instance is running: %s"; //$NON-NLS-1$
    private final static String INSTANCE_READPID_FAILED_MESSAGE = "Unable to read PID file of instance: %s"; //$NON-NLS-1$
    private final static String INSTANCE_PIDNOTFOUND_MESSAGE = "Unable to determine the instance pid: %s"; //$NON-NLS-1$
    private final static String JSTACK_EXECUTION_FAILED_MESSAGE = "Unable to execute jstack to get thread dump: %s";  //$NON-NLS-1$
    private final static String INSTANCE_NOT_RUNNING_MESSAGE = "Instance %s is not running or unable to determine if process is running.";  //$NON-NLS-1$
    private final static String UNABLE_TO_WRITE_THREAD_DUMP_LOGFILE = "Unable to write thread dump to log file: %s"; //$NON-NLS-1$
    private static final String INSTANCE_RUNNING_AS_MESSAGE = "Instance %s running as PID %s";   //$NON-NLS-1$
    private static final String ATTEMPTING_THREAD_DUMP_MESSAGE = "Attempting to request thread dump from instance (%s of %s)."; //$NON-NLS-1$
    private static final String WROTE_THREAD_DUMP_MESSAGE = "Wrote thread dump to log %s"; //$NON-NLS-1$

    private final static String SET_JAVA_HOME_MESSAGE = "The environment variable JAVA_HOME must be set to a valid location"; //$NON-NLS-1$

    private final static String JAVA_HOME_NOT_A_DIRECTORY_MESSAGE = "The location defined by JAVA_HOME is not a directory: %s"; //$NON-NLS-1$

    private final static String UNABLE_TO_LOCATE_JSTACK_MESSAGE = "Unable to locate 'jstack' command from JAVA_HOME: %s"; //$NON-NLS-1$

    private final static String JSTACK_NOT_EXECUTABLE_MESSAGE = "The 'jstack' command is not executable by this user: %s"; //$NON-NLS-1$

    private static final String INTERUPTED_EXCEPTION_MESSAGE = "Command was interrupted while sleeping."; //$NON-NLS-1$

    private static final String PAUSING_FOR_MESSAGE = "Pausing for %s seconds."; //$NON-NLS-1$

    /**
     * Header written before each dump; %n adds the platform line ending, so dump 2 of 3 is
     * labelled "Thread dump 2 of 3" followed by a newline.
     */
    private static final String THREAD_DUMP_SEPARATOR_LABEL = "Thread dump %s of %s%n"; //$NON-NLS-1$
    
    // Dependencies
    private final File defaultInstanceDirectory;
    private final InstancesFactory instancesFactory;
    private final IndentingPrintStream out;

    /**
     * The print stream receives progress lines, and the default directory is used whenever the
     * context names no instances directory.
     */
    ThreadDumpCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
    }

    @Override
    public File execute(ThreadDumpContext context) throws CommandExecutionFailedException {

        // Resolve the instance directory from either the command line or the default
        File instanceDirectory = (context.hasInstanceDirectory()) ? context.getInstanceDirectory() : defaultInstanceDirectory;

        // The result of getInstance is used without a null check, so the instance name should
        // already have passed ThreadDumpContextValidator.validateInstanceName.
        Instances instances = instancesFactory.create(instanceDirectory);
        String instanceName = context.getInstanceName();
        File instanceRoot = instances.getInstance(instanceName).getInstanceRootDirectory();
        try {
            // A stopped instance is rejected before JAVA_HOME or jstack is looked up, so no tool
            // search happens for it.
            if (!InstanceUtils.isRunning(instanceRoot)) {
                throw new CommandExecutionFailedException(String.format(INSTANCE_NOT_RUNNING_MESSAGE, instanceName));
            }
        } catch (InstanceRunningFailedException e) {
            // Lookup failures are wrapped so callers deal only with
            // CommandExecutionFailedException, while the message keeps the cause's text.
            throw new CommandExecutionFailedException(String.format(INSTANCE_RUNNING_FAILED_MESSAGE, e.getMessage()));
        } catch (InstancePidReadFailedException e) {
            throw new CommandExecutionFailedException(String.format(INSTANCE_READPID_FAILED_MESSAGE, e.getMessage()));
        }

        // Resolved once before the loop; a missing or non-executable jstack ends the command
        // before the PID is read or any dump is taken.
        String jstack = getJstackCommandLocation(context, instanceRoot);

        
        int pid;
        try {
            // Read once and reused by every jstack call in the loop below.
            pid = InstanceUtils.getInstancePid(instanceRoot);
        } catch (InstancePidReadFailedException e) {
            throw new CommandExecutionFailedException(String.format(INSTANCE_READPID_FAILED_MESSAGE, e.getMessage()));
        }catch (InstancePidNotFoundException e) {
            throw new CommandExecutionFailedException(String.format(INSTANCE_PIDNOTFOUND_MESSAGE, e.getMessage()));
        }catch (InstanceException e) {
            throw new CommandExecutionFailedException(e.getMessage());
        }

        out.println(String.format(INSTANCE_RUNNING_AS_MESSAGE, instanceName, pid));

        // Equivalent to: jstack -l <pid>
        String[] command = new String[] {
                        jstack,
                        "-l", //$NON-NLS-1$
                        String.valueOf(pid)};

        // Both values are checked to be at least 1 by ThreadDumpContextValidator; with count 3 and
        // interval 5, dump 1 runs at once, and dumps 2 and 3 each follow a 5 second pause after
        // the previous jstack run ends.
        int count = context.getCount();
        int interval = context.getInterval();
        for (int i = 1; i <= count; i++) {

            // A new collector pair and runner are made for every iteration, so each dump's
            // captured lines start empty.
            LineCollectingOutputWriter stdout = new LineCollectingOutputWriter();
            LineCollectingOutputWriter stderr = new LineCollectingOutputWriter();
            ProcessRunner processRunner = new StandardProcessRunner(stdout, stderr);
            
            // No pause before the first dump; every later iteration waits interval seconds before
            // running jstack.
            if(i != 1) {
                out.println(String.format(PAUSING_FOR_MESSAGE, interval));
                try {
                    // The millisecond value is computed in int arithmetic, so interval must stay
                    // at or below 2,147,483 seconds for the product to remain positive.
                    Thread.sleep(interval * 1000);
                } catch (InterruptedException e) {
                    // An interrupt during the pause aborts the remaining dumps; dumps already
                    // written stay in the log file.
                    throw new CommandExecutionFailedException(INTERUPTED_EXCEPTION_MESSAGE);
                }
            }

            out.println(String.format(ATTEMPTING_THREAD_DUMP_MESSAGE, i, count));
            
            try {
                // Runs jstack -l <pid> and collects its standard output for the log.
                processRunner.run(command);
            } catch (IOException e) {
                throw new CommandExecutionFailedException(String.format(JSTACK_EXECUTION_FAILED_MESSAGE, e.getMessage()));
            } catch (InterruptedException e) {
                throw new CommandExecutionFailedException(String.format(JSTACK_EXECUTION_FAILED_MESSAGE, e.getMessage()));
            }
    
            // Write to the threaddump log file
            try {
                // The header is written before the collected stdout lines, so each dump in the
                // file is preceded by its "Thread dump i of count" label.
                File threaddumpLog = new File(instanceRoot, LOGS_THREADDUMP);
                FileUtils.writeFile(String.format(THREAD_DUMP_SEPARATOR_LABEL, i, count), threaddumpLog, true);
                FileUtils.writeListToFile(stdout.getLines(), threaddumpLog, true);
                // getCanonicalPath can also throw IOException, which ends up in the same
                // write-failure message.
                out.println(String.format(WROTE_THREAD_DUMP_MESSAGE, threaddumpLog.getCanonicalPath()));
            } catch (IOException e) {
                throw new CommandExecutionFailedException(String.format(UNABLE_TO_WRITE_THREAD_DUMP_LOGFILE, e.getMessage()));
            }
        }
        // Returns the instance root directory, not the path of the log file.
        return instanceRoot;
    }

    /**
     * 1. Use the java home specified in the context<br>
     * 2. Use the JAVA_HOME value specified in the setenv.sh (UNIX) or wrapper.conf (other) file of the specified instance<br>
     * 3. Use the JAVA_HOME environment variable value
     * 4. If none are found an exception will be thrown
     * 
     * @param context
     * @param instanceRoot
     * @return The java home
     * 
     * @throws CommandExecutionFailedException Thrown if JAVA_HOME value could not be determined.
     */
    private File getJavaHome(ThreadDumpContext context, File instanceRoot) throws CommandExecutionFailedException {
        File javaHomeDir;
        // A context value is returned as is, without the isDirectory check below;
        // ThreadDumpContextValidator only checks that it exists.
        if (context.hasJavaHome()) {
            javaHomeDir = context.getJavaHome();
        } else { 
            // The environment is consulted only when the instance yields null, not when it yields
            // an empty string.
            String javaHome = findInstanceJavaHome(instanceRoot);
            if (javaHome == null) {
            	javaHome = System.getenv(JAVA_HOME_STRING);
            }
            // Empty covers an empty environment variable and also an instance line such as
            // JAVA_HOME="" whose quotes strip to nothing; in that second case the environment is
            // never tried.
            if (javaHome == null || javaHome.isEmpty()) {
                throw new CommandExecutionFailedException(SET_JAVA_HOME_MESSAGE);
            }
            
            javaHomeDir = new File(javaHome);
            if (!javaHomeDir.isDirectory()) {
                throw new CommandExecutionFailedException(String.format(JAVA_HOME_NOT_A_DIRECTORY_MESSAGE, javaHome));
            }
        }
        return javaHomeDir;
    }
    
    /**
     * Reads the JAVA_HOME value from bin/setenv.sh on UNIX, or from set.JAVA_HOME in conf/wrapper.conf otherwise.
     * 
     * @param instanceRoot
     * @return The JAVA_HOME value, or <code>null</code> if it could not be found.
     */
    private String findInstanceJavaHome(File instanceRoot) {
        // On UNIX the shell script is read; every other OS family reads the wrapper configuration.
        if (OsFamily.current() == OsFamily.UNIX) {
            File setEnv = new File(instanceRoot, "bin/setenv.sh"); //$NON-NLS-1$
            if (setEnv.canRead()) {
                try {
                    List<String> lines = FileUtils.readFileAsList(setEnv);
                    for (String line : lines) {
                        // Only lines that begin exactly with JAVA_HOME= match, so a line like
                        // "export JAVA_HOME=..." or one with leading spaces is skipped.
                        if (line.startsWith("JAVA_HOME=")) { //$NON-NLS-1$
                            // Splitting on every '=' means a value that itself contains '=' gives
                            // more than two parts and the line is skipped; JAVA_HOME=/opt/jdk
                            // gives [JAVA_HOME, /opt/jdk].
                            String[] javaHomeSplit = line.split("="); //$NON-NLS-1$
                            if (javaHomeSplit.length == 2) {
                                // Trims, then removes every double quote, so JAVA_HOME="/opt/jdk"
                                // yields /opt/jdk; variable references such as $X are returned
                                // literally.
                                String javaHome = javaHomeSplit[1].trim();
                                return javaHome.replaceAll("\"", "");
                            }
                        }
                    }
                } catch (IOException e) {
                    // A read error is handled like a missing setting, so getJavaHome falls back to
                    // the environment variable.
                    return null;
                }
            }
        } else {
            File wrapperConf = new File(instanceRoot, "conf/wrapper.conf"); //$NON-NLS-1$
            if (wrapperConf.canRead()) {
                try {
                    List<String> lines = FileUtils.readFileAsList(wrapperConf);
                    for (String line : lines) {
                        // Same parsing as for setenv.sh, keyed on set.JAVA_HOME=; the first
                        // matching two-part line wins.
                        if (line.startsWith("set.JAVA_HOME=")) { //$NON-NLS-1$
                            String[] javaHomeSplit = line.split("="); //$NON-NLS-1$
                            if (javaHomeSplit.length == 2) {
                                String javaHome = javaHomeSplit[1].trim();
                                return javaHome.replaceAll("\"", "");
                            }
                        }
                    }
                }  catch (IOException e) {
        	        return null;
                }
            }
        }
        // Reached when the file is unreadable or contains no usable line.
        return null;
    }
    /**
     * Get the jstack path relative to the JAVA_HOME location
     * @param context
     * @param instanceRoot
     * 
     * @return Returns the full path to the jstack application
     * @throws CommandExecutionFailedException
     */
    private String getJstackCommandLocation(ThreadDumpContext context, File instanceRoot) throws CommandExecutionFailedException {
        File javaHomeDir = getJavaHome(context, instanceRoot);
        File jstack = new File(javaHomeDir, BIN_JSTACK + getExtension());
        // Existence is checked before executability, so the message tells a wrong JAVA_HOME apart
        // from a permissions problem.
        if (!jstack.exists()){
            throw new CommandExecutionFailedException(String.format(UNABLE_TO_LOCATE_JSTACK_MESSAGE, javaHomeDir.getAbsolutePath()));
        }
        
        if (!jstack.canExecute()){
            throw new CommandExecutionFailedException(String.format(JSTACK_NOT_EXECUTABLE_MESSAGE, jstack.getAbsolutePath()));
        }
        // The absolute path becomes the first command element, so the run does not depend on the
        // PATH search.
        return jstack.getAbsolutePath();
    }

    /**
     * Gets the extension based on the OS.
     * 
     * @return The extension based on OS.
     */
    private String getExtension() {
        // Only Windows gets .exe; every other family, UNIX included, uses the bare name.
        if (OsFamily.current() == OsFamily.WINDOWS) {
            return ".exe"; //$NON-NLS-1$
        }
        return ""; //$NON-NLS-1$
    }
}
