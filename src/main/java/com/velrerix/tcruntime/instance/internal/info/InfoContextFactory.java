/*
 * Turns info-command arguments into an InfoContext holding the instance name and the optional
 * instances-directory override; jopt-simple parse errors are rethrown as a UsageException with the
 * same message.
 */
package com.velrerix.tcruntime.instance.internal.info;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class InfoContextFactory extends AbstractContextFactory implements ContextFactory<InfoContext> {
	InfoOptionsParser infoOptionsParser;

	public InfoContextFactory(InfoOptionsParser optionParser) {
		infoOptionsParser = optionParser;
	}

	@Override
	public InfoContext create(String[] arguments) throws UsageException {
		OptionSet optionSet;
		try {
			optionSet = infoOptionsParser.parse(arguments);
		} catch (OptionException e) {
			throw new UsageException(e.getMessage());
		}

		// Uses the same name lookup as the other instance factories, so instance naming works the
		// same across commands.
		String instanceName = getInstanceName(optionSet);

		return new InfoContext(instanceName,
				getInstanceDirectoryOption(optionSet, infoOptionsParser.instanceDirectoryOption));
	}
}
