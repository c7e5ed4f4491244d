/*
 * Assembles install commands. create builds a new parser, context factory, validator and executor
 * on every call and wraps them in an InstallCommand. getSummary reads InstallCommand.SUMMARY
 * without building anything. The validator and executor share one InstancesFactory and one default
 * instance directory, so the place that is checked is the place that is used.
 */
package com.velrerix.tcruntime.instance.internal.install;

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

public class InstallCommandFactory implements CommandFactory, InstanceLifecyleCommand {

	/**
	 * Passed to InstallCommand as the command's name.
	 */
	private static final String COMMAND_NAME = "install";

	public String getSummary() {
		return InstallCommand.SUMMARY;
	}

	public Command create() {
		// Output goes to System.out through an indenting wrapper, and only the executor receives
		// it.
		IndentingPrintStream out = new IndentingPrintStream(System.out);
		InstallOptionsParser optionParser = new InstallOptionsParser();
		ContextFactory<InstallContext> contextFactory = new InstallContextFactory(optionParser);
		// Read once per create call and shared by the validator and the executor.
		File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
		InstancesFactory instancesFactory = new StandardInstancesFactory();
		ContextValidator<InstallContext> contextValidator = new InstallContextValidator(instancesFactory, defaultInstanceDirectory);
		CommandExecutor<InstallContext> commandExecutor = new InstallCommandExecutor(out, defaultInstanceDirectory, instancesFactory);
		// The same parser reaches both the context factory and the command, which uses it for help
		// text.
		return new InstallCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
	}

}
