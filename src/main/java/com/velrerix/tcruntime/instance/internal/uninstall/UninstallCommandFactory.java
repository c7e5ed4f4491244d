/*
 * Builds a new uninstall command on each create() call. One UninstallOptionsParser serves both the
 * context factory and the command's help. One default instance directory and one
 * StandardInstancesFactory are shared by the validator and the executor, so both resolve the
 * instance the same way. getSummary reads UninstallCommand.SUMMARY without building a command.
 */
package com.velrerix.tcruntime.instance.internal.uninstall;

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

public class UninstallCommandFactory implements CommandFactory, InstanceLifecyleCommand {

    private static final String COMMAND_NAME = "uninstall";

    public String getSummary() {
        return UninstallCommand.SUMMARY;
    }

    public Command create() {
        IndentingPrintStream out = new IndentingPrintStream(System.out);
        UninstallOptionsParser optionParser = new UninstallOptionsParser();
        ContextFactory<UninstallContext> contextFactory = new UninstallContextFactory(optionParser);
        File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
        InstancesFactory instancesFactory = new StandardInstancesFactory();
        // Unlike the thread-dump validator, this validator takes the factory first and the
        // directory second.
        ContextValidator<UninstallContext> contextValidator = new UninstallContextValidator(instancesFactory, defaultInstanceDirectory);
        // The executor prints through the IndentingPrintStream wrapped around System.out above.
        CommandExecutor<UninstallContext> commandExecutor = new UninstallCommandExecutor(out, defaultInstanceDirectory, instancesFactory);
        return new UninstallCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
    }

}
