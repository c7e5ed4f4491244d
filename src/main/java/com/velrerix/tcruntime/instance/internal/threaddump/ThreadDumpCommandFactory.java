/*
 * Builds a new thread-dump command from four parts: an option parser, a context factory, a context
 * validator and an executor. create() makes one ThreadDumpOptionsParser and hands it to both the
 * context factory and the command, so parsing and help text use the same option set. One default
 * instance directory and one StandardInstancesFactory are shared by the validator and the
 * executor, so checking and running look up instances the same way. getSummary reads the command's
 * static summary without building anything.
 */
package com.velrerix.tcruntime.instance.internal.threaddump;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

/**
 * Serves both as the factory that builds the command and as an InstanceLifecyleCommand that
 * reports its summary.
 */
public class ThreadDumpCommandFactory implements CommandFactory, InstanceLifecyleCommand {

    private static final String COMMAND_NAME = "thread-dump";

    public String getSummary() {
        return ThreadDumpCommand.SUMMARY;
    }

    /**
     * Builds a new command on each call; one parser serves the context factory and the help text.
     */
    public Command create() {
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        ThreadDumpOptionsParser optionParser = new ThreadDumpOptionsParser();
        ContextFactory<ThreadDumpContext> contextFactory = new ThreadDumpContextFactory(optionParser);
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        // The validator takes the directory first and the factory second, the opposite order from
        // the uninstall and version validators.
        ContextValidator<ThreadDumpContext> contextValidator = new ThreadDumpContextValidator(defaultInstanceDirectory, instancesFactory);
        // Output goes to System.out through the indenting stream made above.
        CommandExecutor<ThreadDumpContext> commandExecutor = new ThreadDumpCommandExecutor(out, defaultInstanceDirectory, instancesFactory);
        return new ThreadDumpCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
