/*
 * Builds a ready-to-run destroy command by wiring its parts together. One DestroyOptionsParser is
 * shared by the context factory and the command. A validator checks the instance directory and
 * name, and an executor writes to System.out through an IndentingPrintStream. Each call to create
 * builds a fresh set of these objects.
 */
package com.velrerix.tcruntime.instance.internal.destroy;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.CommandFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.InstanceProvisioningCommand;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.instances.StandardInstancesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

public class DestroyCommandFactory implements CommandFactory, InstanceProvisioningCommand {

	private static final String COMMAND_NAME = "destroy";

	public String getSummary() {
		return DestroyCommand.SUMMARY;
	}

	public Command create() {
		IndentingPrintStream out = new IndentingPrintStream(System.out);
		// The same parser goes to the context factory, which reads its option specs, and to the
		// command, so parsing and help use the same option definitions.
		DestroyOptionsParser optionParser = new DestroyOptionsParser();
		ContextFactory<DestroyContext> contextFactory = new DestroyContextFactory(optionParser);
		// This is read once here for the validator; the executor looks it up again when it runs.
		File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
		InstancesFactory instancesFactory = new StandardInstancesFactory();
		ContextValidator<DestroyContext> contextValidator = new DestroyContextValidator(instancesFactory, defaultInstanceDirectory);
		CommandExecutor<DestroyContext> commandExecutor = new DestroyCommandExecutor(out);
		return new DestroyCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
	}

}
