package com.velrerix.tcruntime.instance.internal;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import joptsimple.OptionParser;

/**
 * A command that creates its context, validates it and then executes it.
 */
public abstract class AbstractCommand<C> implements Command {

	private final String commandName;

	private final ContextFactory<C> contextFactory;

	private final ContextValidator<C> contextValidator;

	private final CommandExecutor<C> commandExecutor;

	private final OptionParser optionParser;

	protected AbstractCommand(String commandName, ContextFactory<C> contextFactory, ContextValidator<C> contextValidator,
			CommandExecutor<C> commandExecutor, OptionParser optionParser) {
		this.commandName = commandName;
		this.contextFactory = contextFactory;
		this.contextValidator = contextValidator;
		this.commandExecutor = commandExecutor;
		this.optionParser = optionParser;
	}

	public File execute(String[] arguments) throws UsageException, ValidationException, CommandExecutionFailedException {
		C context = contextFactory.create(arguments);
		contextValidator.validate(context);
		return commandExecutor.execute(context);
	}

	/**
	 * @return the command's synopsis without positional arguments, followed by its options
	 */
	protected String getHelp() {
		return getHelp(null);
	}

	/**
	 * @param synopsis the positional arguments of the command, e.g. "&lt;instance-name&gt;"
	 * @return the command's synopsis, followed by its options
	 */
	protected String getHelp(String synopsis) {
		StringWriter help = new StringWriter();
		help.append(String.format("Usage: %s [options]", commandName));
		if (synopsis != null) {
			help.append(' ').append(synopsis);
		}
		help.append(String.format("%n%n"));
		if (optionParser != null) {
			try {
				optionParser.printHelpOn(help);
			} catch (IOException e) {
				// a StringWriter does not fail
			}
		}
		return help.toString();
	}
}
