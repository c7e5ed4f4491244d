/*
 * Turns command line arguments into a DestroyContext. It parses them with the destroy option
 * parser, then reads the instance name, the instance directory and the no-prompt flag from the
 * result.
 */
package com.velrerix.tcruntime.instance.internal.destroy;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

/**
 * Factory for creating destroy instance contexts from the command line arguments.
 */
public class DestroyContextFactory extends AbstractContextFactory implements ContextFactory<DestroyContext> {

	DestroyOptionsParser destroyOptionsParser;

	/**
	 * @param optionParser the parser for the command line arguments
	 */
	public DestroyContextFactory(DestroyOptionsParser optionParser) {
		this.destroyOptionsParser = optionParser;
	}

	public DestroyContext create(String[] arguments) throws UsageException {

		OptionSet optionSet;

		try {
			optionSet = destroyOptionsParser.parse(arguments);
		} catch (OptionException e) {
			// Parse errors become a UsageException carrying the parser's message, so a bad option
			// is reported as a usage problem.
			throw new UsageException(e.getMessage());
		}

		// getVoidOption turns the presence of --no-prompt into the ignoreConfirmation flag.
		return new DestroyContext(getInstanceName(optionSet), getInstanceDirectoryOption(optionSet,
				destroyOptionsParser.instanceDirectoryOption), getVoidOption(optionSet,
				destroyOptionsParser.ignoreConfirmation));
	}

}
