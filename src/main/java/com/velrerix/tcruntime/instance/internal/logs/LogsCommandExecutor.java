/*
 * Resolves one instance's logs directory and prints it with the regular files it holds. The
 * context's instance directory, or the default given at construction, goes to the instances
 * factory, and the named instance's root is looked up there. InstanceInformation maps that root to
 * its logs directory, whose listing is sorted and printed one level indented under a header line.
 */
package com.velrerix.tcruntime.instance.internal.logs;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.InstanceInformation;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Prints the logs directory of one named instance and the names of the files in it, sorted.
 */
public class LogsCommandExecutor implements CommandExecutor<LogsContext> {

    private final IndentingPrintStream out;

    private final File defaultInstanceDirectory;

    private final InstancesFactory instancesFactory;

    private final InstanceInformation instanceInformation;

    LogsCommandExecutor(IndentingPrintStream out, File defaultInstanceDirectory, InstancesFactory instancesFactory,
            InstanceInformation instanceInformation) {
        this.out = out;
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;
        this.instanceInformation = instanceInformation;
    }

    @Override
    public File execute(LogsContext context) throws CommandExecutionFailedException {
        // An instance directory given on the command line wins; otherwise the default supplied by
        // the factory is used.
        File instanceDirectory = context.hasInstanceDirectory() ? context.getInstanceDirectory() : defaultInstanceDirectory;
        Instances instances = instancesFactory.create(instanceDirectory);
        File instanceRoot = instances.getInstance(context.getInstanceName()).getInstanceRootDirectory();
        File logsDirectory = instanceInformation.getInstanceLogsDirectory(instanceRoot);

        // listFiles gives null when the path is not a directory or cannot be read. It gives an
        // empty array for an empty directory, which prints only the header.
        File[] logFiles = logsDirectory.listFiles();
        if (logFiles == null) {
            throw new CommandExecutionFailedException(String.format("Unable to read the logs directory '%s'", logsDirectory));
        }
        // File compares whole pathnames, so entries sort lexicographically, with case handling
        // depending on the platform.
        Arrays.sort(logFiles);

        try {
            out.println(String.format("Log files in '%s'", logsDirectory.getCanonicalPath()));
        } catch (IOException e) {
            throw new CommandExecutionFailedException(e.getMessage());
        }
        out.indent();
        for (File logFile : logFiles) {
            // Subdirectories are left out of the listing.
            if (logFile.isFile()) {
                out.println(logFile.getName());
            }
        }
        out.outdent();

        // Nothing is written, so there is no directory for the audit log.
        return null;
    }
}
