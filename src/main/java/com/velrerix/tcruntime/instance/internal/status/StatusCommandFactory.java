/*
 * Builds a status command from new collaborators on each create call. The options parser feeds
 * both the context factory and the command. One default instance directory and one
 * StandardInstancesFactory go to both the validator and the executor, so the two look up instances
 * in the same place.
 */
package com.velrerix.tcruntime.instance.internal.status;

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

public class StatusCommandFactory implements CommandFactory, InstanceLifecyleCommand {

    private static final String COMMAND_NAME = "status";

    public String getSummary() {
        return StatusCommand.SUMMARY;
    }

    /**
     * Builds a new command on each call; one parser serves the context factory and the help text.
     */
    public Command create() {
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        StatusOptionsParser optionParser = new StatusOptionsParser();
        ContextFactory<StatusContext> contextFactory = new StatusContextFactory(optionParser);
        // Looked up once per call, so the validator and the executor receive the same directory.
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        ContextValidator<StatusContext> contextValidator = new StatusContextValidator(instancesFactory, defaultInstanceDirectory);
        // Only the executor receives the output stream, an indenting wrapper over System.out
        // created above.
        CommandExecutor<StatusContext> commandExecutor = new StatusCommandExecutor(out, defaultInstanceDirectory, instancesFactory);
        return new StatusCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
