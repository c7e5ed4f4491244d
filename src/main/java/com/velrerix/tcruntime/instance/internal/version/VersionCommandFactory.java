/*
 * Builds a new version command on each create() call. One VersionOptionsParser feeds both the
 * context factory and the command. One default instance directory and one StandardInstancesFactory
 * are shared by the validator and the executor, so a named instance is checked and reported from
 * the same place. getSummary returns VersionCommand.SUMMARY without building a command.
 */
package com.velrerix.tcruntime.instance.internal.version;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.GeneralCommand;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

public class VersionCommandFactory implements CommandFactory, GeneralCommand {

    private static final String COMMAND_NAME = "version";

    public String getSummary() {
        return VersionCommand.SUMMARY;
    }

    /**
     * Builds a new command on each call; one parser serves the context factory and the help text.
     */
    public Command create() {
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        VersionOptionsParser optionParser = new VersionOptionsParser();
        ContextFactory<VersionContext> contextFactory = new VersionContextFactory(optionParser);
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        // Takes the factory first and the directory second, like the uninstall validator and
        // unlike the thread-dump one.
        ContextValidator<VersionContext> contextValidator = new VersionContextValidator(instancesFactory, defaultInstanceDirectory);
        // The executor writes to System.out through the IndentingPrintStream made above.
        CommandExecutor<VersionContext> commandExecutor = new VersionCommandExecutor(out, defaultInstanceDirectory, instancesFactory);
        return new VersionCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
