/*
 * Defines the encode command, an administrative tooling command. Construction and execution come
 * from AbstractCommand, and this class adds only the summary and usage text.
 */
package com.velrerix.tcruntime.instance.internal.encode;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;

import joptsimple.OptionParser;

/**
 * Encodes values for use in an instance
 */
public class EncodeCommand extends AbstractCommand<EncodeContext> implements AdministrativeToolingCommand {

	public static final String SUMMARY = "Encodes values for use in an instance";

	EncodeCommand(String commandName, ContextFactory<EncodeContext> contextFactory, ContextValidator<EncodeContext> contextValidator,
			CommandExecutor<EncodeContext> commandExecutor, OptionParser optionParser) {
		super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
	}

	public String getSummary() {
		return SUMMARY;
	}

	/**
	 * Unlike destroy, usage always names the <instance-name> argument, whichever script runs it.
	 */
	public String getUsage() {
		return super.getHelp("<instance-name>");
	}

}
