/*
 * Turns restart arguments into a RestartContext made of the instance name, an instances-directory
 * override and two integer settings, timeout and wait; jopt-simple parse errors are rethrown as a
 * UsageException with the same message.
 */
package com.velrerix.tcruntime.instance.internal.restart;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class RestartContextFactory extends AbstractContextFactory implements ContextFactory<RestartContext> {
	RestartOptionsParser restartOptionsParser;

	public RestartContextFactory(RestartOptionsParser optionParser) {
		restartOptionsParser = optionParser;
	}

	@Override
	public RestartContext create(String[] arguments) throws UsageException {
		OptionSet optionSet;
		try {
			optionSet = restartOptionsParser.parse(arguments);
		} catch (OptionException e) {
			throw new UsageException(e.getMessage());
		}

		// Timeout and wait both go through getIntegerOption and have the same type, so their order
		// must match the RestartContext constructor or the values swap silently.
		return new RestartContext(getInstanceName(optionSet),
                getInstanceDirectoryOption(optionSet, restartOptionsParser.instanceDirectoryOption),
				getIntegerOption(optionSet, restartOptionsParser.timeoutOption),
				getIntegerOption(optionSet, restartOptionsParser.waitOption));
	}
}
