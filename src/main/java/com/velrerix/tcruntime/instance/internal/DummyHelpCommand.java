package com.velrerix.tcruntime.instance.internal;

import joptsimple.OptionParser;

/**
 * The "help" command: only its usage is shown, as the program itself handles help.
 */
public class DummyHelpCommand extends AbstractCommand<Object> implements GeneralCommand {

	DummyHelpCommand(String commandName, ContextFactory<Object> contextFactory, ContextValidator<Object> contextValidator,
			CommandExecutor<Object> commandExecutor, OptionParser optionParser) {
		super(commandName, contextFactory, contextValidator, commandExecutor, optionParser);
	}

	public String getSummary() {
		return "More information on a specific command";
	}

	public String getUsage() {
		return getHelp("[<command>]");
	}
}
