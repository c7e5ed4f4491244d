/*
 * Builds a start command from new collaborators on each create call. The options parser feeds both
 * the context factory and the command. One default instance directory and one
 * StandardInstancesFactory go to both the validator and the executor, so the two look up instances
 * in the same place.
 */
package com.velrerix.tcruntime.instance.internal.start;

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

public class StartCommandFactory implements CommandFactory, InstanceLifecyleCommand {

    private static final String COMMAND_NAME = "start";

    public String getSummary() {
        return StartCommand.SUMMARY;
    }

    /**
     * Builds a new command on each call; one parser serves the context factory and the help text.
     */
    public Command create() {
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        StartOptionsParser optionParser = new StartOptionsParser();
        ContextFactory<StartContext> contextFactory = new StartContextFactory(optionParser);
        // Looked up once per call, so the validator and the executor receive the same directory.
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        ContextValidator<StartContext> contextValidator = new StartContextValidator(instancesFactory, defaultInstanceDirectory);
        // Only the executor receives the output stream, an indenting wrapper over System.out
        // created above.
        CommandExecutor<StartContext> commandExecutor = new StartCommandExecutor(out, defaultInstanceDirectory, instancesFactory);
        return new StartCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
