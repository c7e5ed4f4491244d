/*
 * Assembles info commands. create builds a new parser, context factory, validator and executor on
 * every call and hands them to InfoCommand. getSummary answers from InfoCommand.SUMMARY without
 * building anything. The validator and executor share one InstancesFactory and one default
 * instance directory, so the directory that is checked is the one that is used.
 */
package com.velrerix.tcruntime.instance.internal.info;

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

public class InfoCommandFactory implements CommandFactory, InstanceLifecyleCommand {

	/**
	 * Passed to InfoCommand as the command's name.
	 */
	private static final String COMMAND_NAME = "info";

	public String getSummary() {
		// Reusing the constant keeps the factory's summary identical to the command's.
		return InfoCommand.SUMMARY;
	}

	/**
	 * Builds a new command on each call; one parser serves the context factory and the help text.
	 */
	public Command create() {
		// Output goes to System.out through an indenting wrapper, and only the executor receives
		// it.
		IndentingPrintStream out = new IndentingPrintStream(System.out);
		InfoOptionsParser optionParser = new InfoOptionsParser();
		ContextFactory<InfoContext> contextFactory = new InfoContextFactory(optionParser);
		// Read once per create call and shared by the validator and the executor built below.
		File defaultInstanceDirectory = DirectoryUtils.getDefaultInstanceDirectory();
		InstancesFactory instancesFactory = new StandardInstancesFactory();
		ContextValidator<InfoContext> contextValidator = new InfoContextValidator(instancesFactory, defaultInstanceDirectory);
		CommandExecutor<InfoContext> commandExecutor = new InfoCommandExecutor(out, defaultInstanceDirectory, instancesFactory);
		// The same optionParser goes both to the context factory and to the command, which uses it
		// for help text.
		return new InfoCommand(COMMAND_NAME, contextFactory, contextValidator, commandExecutor, optionParser);
	}

}
