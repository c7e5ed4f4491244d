package com.velrerix.tcruntime.instance.internal.listruntime;

import com.velrerix.tcruntime.instance.internal.AbstractCommand;
import com.velrerix.tcruntime.instance.internal.AdministrativeToolingCommand;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextValidator;

import joptsimple.OptionParser;

/**
 * The <code>ListRuntimeCommand</code> encapsulates the support for listing
 * available tc Runtimes from tc Server Runtime tools.
 * 
 * @see Command
 * 
 */
public class ListRuntimeCommand extends AbstractCommand<ListRuntimeContext> implements
        AdministrativeToolingCommand {

    /**
     * Shared with ListRuntimeCommandFactory, which returns it as its own summary without creating
     * a command.
     */
    public static final String SUMMARY = "Lists available tc Runtimes from the tc Server Runtime repository";

    /**
     * Creates a new <code>ListRuntimeCommand</code> with the specified name,
     * options parser and {@link CommandExecutor}.
     * 
     * @param name
     *            The name of the <code>ListRuntimeCommand</code>.
     * @param contextFactory
     *            The command line argument parser.
     * @param contextValidator
     *            The command line argument validator.
     * @param commandExecutor
     *            The command executor.
     * @param optionsParser
     *            The descriptive command line option parser for the command.
     */
    ListRuntimeCommand(final String name,
    		final ContextFactory<ListRuntimeContext> contextFactory,
    		final ContextValidator<ListRuntimeContext> contextValidator,
    		final CommandExecutor<ListRuntimeContext> commandExecutor, 
    		final OptionParser optionsParser) {
    	
        // Package-private: commands are built by ListRuntimeCommandFactory, which supplies the
        // "list-runtimes" name and a parser shared with the context factory.
        super(name, contextFactory, contextValidator, commandExecutor, optionsParser);
    }

	@Override
	public String getSummary() {
		return SUMMARY;
	}

	@Override
	public String getUsage() {
		// Usage returns the full help text rather than a separate one-line usage string.
		return getHelp();
	}
}
