/*
 * Assembles list commands. create builds a new parser, context factory, validator and executor on
 * every call and wraps them in a ListCommand. getSummary reads ListCommand.SUMMARY without
 * building anything. The validator and executor share one InstancesFactory and one default
 * instance directory, so the directory checked is the directory listed.
 */
package com.velrerix.tcruntime.instance.internal.list;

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

public class ListCommandFactory implements CommandFactory, InstanceLifecyleCommand {

    /**
     * Passed to ListCommand as the command's name.
     */
    private static final String COMMAND_NAME = "list";

    public String getSummary() {
        return ListCommand.SUMMARY;
    }

    /**
     * Builds a new command on each call; one parser serves the context factory and the help text.
     */
    public Command create() {
        // Output goes to System.out through an indenting wrapper, and only the executor receives
        // it.
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        ListOptionsParser optionParser = new ListOptionsParser();
        ContextFactory<ListContext> contextFactory = new ListContextFactory(optionParser);
        // Read once per create call and given to both the validator and the executor.
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        ContextValidator<ListContext> contextValidator = new ListContextValidator(instancesFactory, defaultInstanceDirectory);
        CommandExecutor<ListContext> commandExecutor = new ListCommandExecutor(out, defaultInstanceDirectory, instancesFactory);
        // The same parser reaches the context factory and the command, which uses it for help
        // text.
        return new ListCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
