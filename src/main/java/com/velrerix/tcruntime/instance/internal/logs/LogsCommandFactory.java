/*
 * Wires up a fresh logs command on each create call. One LogsOptionsParser is shared by the
 * context factory and the command's help. One InstancesFactory and one default instance directory
 * are shared by the validator and the executor, so validation and execution look instances up the
 * same way.
 */
package com.velrerix.tcruntime.instance.internal.logs;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceLifecyleCommand;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstanceInformation;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

public class LogsCommandFactory implements CommandFactory, InstanceLifecyleCommand {

    /**
     * The name handed to AbstractCommand for this command.
     */
    private static final String COMMAND_NAME = "logs";

    public String getSummary() {
        return LogsCommand.SUMMARY;
    }

    /**
     * Builds a new command on each call; one parser serves the context factory and the help text.
     */
    public Command create() {
        // Output goes to standard output, wrapped so the executor can indent the file names under
        // the header.
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        LogsOptionsParser optionParser = new LogsOptionsParser();
        ContextFactory<LogsContext> contextFactory = new LogsContextFactory(optionParser);
        // Read once here and passed to both the validator and the executor, so both fall back to
        // the same directory when no instance directory option is given.
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        ContextValidator<LogsContext> contextValidator = new LogsContextValidator(instancesFactory, defaultInstanceDirectory);
        CommandExecutor<LogsContext> commandExecutor = new LogsCommandExecutor(out, defaultInstanceDirectory, instancesFactory,
                new StandardInstanceInformation());
        return new LogsCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
