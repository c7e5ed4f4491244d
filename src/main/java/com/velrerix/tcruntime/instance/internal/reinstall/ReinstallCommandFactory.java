/*
 * Wires up one reinstall command. A fresh option parser feeds both the context factory and the
 * command's help. One InstancesFactory and one default instance directory go to both the validator
 * and the executor, so the instance that is checked is the same one that gets reinstalled.
 */
package com.velrerix.tcruntime.instance.internal.reinstall;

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

public class ReinstallCommandFactory implements CommandFactory, InstanceLifecyleCommand {

	private static final String COMMAND_NAME = "reinstall";

	/**
	 * Returns the shared constant, so the summary can be listed without building a command.
	 */
	public String getSummary() {
		return ReinstallCommand.SUMMARY;
	}

	/**
	 * Builds a new set of collaborators on each call. Output goes to System.out through an
	 * IndentingPrintStream so that it can be indented.
	 */
	public Command create() {
		IndentingPrintStream out = new IndentingPrintStream(System.out);
		ReinstallOptionsParser optionParser = new ReinstallOptionsParser();
		ContextFactory<ReinstallContext> contextFactory = new ReinstallContextFactory(optionParser);
		File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
		InstancesFactory instancesFactory = new StandardInstancesFactory();
		ContextValidator<ReinstallContext> contextValidator = new ReinstallContextValidator(instancesFactory, defaultInstanceDirectory);
		CommandExecutor<ReinstallContext> commandExecutor = new ReinstallCommandExecutor(out, defaultInstanceDirectory, instancesFactory);
		return new ReinstallCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
	}

}
