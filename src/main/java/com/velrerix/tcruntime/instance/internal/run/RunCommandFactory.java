/*
 * Assembles a run command. A fresh RunOptionsParser is shared by the context factory and the
 * command's help. One StandardInstancesFactory and one default instance directory are shared by
 * the validator and the executor, and the executor prints through an indenting wrapper around
 * System.out.
 */
package com.velrerix.tcruntime.instance.internal.run;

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

public class RunCommandFactory implements CommandFactory, InstanceLifecyleCommand {

    private static final String COMMAND_NAME = "run";

    public String getSummary() {
        return RunCommand.SUMMARY;
    }

    /**
     * Builds a new command on each call; one parser serves the context factory and the help text.
     */
    public Command create() {
        // Wraps System.out so that the executor's output can be indented.
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        RunOptionsParser optionParser = new RunOptionsParser();
        ContextFactory<RunContext> contextFactory = new RunContextFactory(optionParser);
        // Looked up once per create call and handed to both the validator and the executor.
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        // Because the validator and executor share this factory and directory, the instance that
        // passes validation is the one that runs.
        ContextValidator<RunContext> contextValidator = new RunContextValidator(instancesFactory, defaultInstanceDirectory);
        CommandExecutor<RunContext> commandExecutor = new RunCommandExecutor(out, defaultInstanceDirectory, instancesFactory);
        return new RunCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
