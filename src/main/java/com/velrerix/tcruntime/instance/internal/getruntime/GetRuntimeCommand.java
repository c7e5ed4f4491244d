/*
 * Binds the get-runtime name and its context factory, validator, executor and option parser to the
 * shared AbstractCommand base, adding only the summary and usage text.
 */
package com.velrerix.tcruntime.instance.internal.getruntime;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;

import joptsimple.OptionParser;

/**
 * Lists the tc Runtimes for this tc Server version, or downloads one.
 */
public class GetRuntimeCommand extends AbstractCommand<GetRuntimeContext> implements AdministrativeToolingCommand {

	/**
	 * Public so the factory can report the summary without building a command.
	 */
	public static final String SUMMARY = "Lists or downloads tc Runtimes for this version of tc Server";

	GetRuntimeCommand(String name, ContextFactory<GetRuntimeContext> contextFactory,
			ContextValidator<GetRuntimeContext> contextValidator, CommandExecutor<GetRuntimeContext> commandExecutor,
			OptionParser optionsParser) {
		super(name, contextFactory, contextValidator, commandExecutor, optionsParser);
	}

	@Override
	public String getSummary() {
		return SUMMARY;
	}

	@Override
	public String getUsage() {
		// Usage is the base help text with no positional argument, unlike get-template, which adds
		// <template-location>.
		return getHelp();
	}
}
