/*
 * Assembles a restart command from its parts. The option parser goes to both the context factory
 * and the command. One instances factory and one default instance directory go to both the
 * validator and the executor, so validation and execution look in the same place.
 */
package com.velrerix.tcruntime.instance.internal.restart;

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

public class RestartCommandFactory implements CommandFactory, InstanceLifecyleCommand {

    private static final String COMMAND_NAME = "restart";

    public String getSummary() {
        return RestartCommand.SUMMARY;
    }

    /**
     * Builds a new command on each call; one parser serves the context factory and the help text.
     */
    public Command create() {
        // Wraps System.out so that the executor's output can be indented.
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        RestartOptionsParser optionParser = new RestartOptionsParser();
        ContextFactory<RestartContext> contextFactory = new RestartContextFactory(optionParser);
        // Read once per create call, so every part of this command sees the same default
        // directory.
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        ContextValidator<RestartContext> contextValidator = new RestartContextValidator(instancesFactory, defaultInstanceDirectory);
        CommandExecutor<RestartContext> commandExecutor = new RestartCommandExecutor(out, defaultInstanceDirectory, instancesFactory);
        return new RestartCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
