/*
 * Turns reinstall arguments into a ReinstallContext made of the instance name, an
 * instances-directory override and a username; it reads the same three values, in the same order,
 * as the install factory.
 */
package com.velrerix.tcruntime.instance.internal.reinstall;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class ReinstallContextFactory extends AbstractContextFactory implements ContextFactory<ReinstallContext> {
	ReinstallOptionsParser reinstallOptionsParser;

	public ReinstallContextFactory(ReinstallOptionsParser optionParser) {
		reinstallOptionsParser = optionParser;
	}

	@Override
	public ReinstallContext create(String[] arguments) throws UsageException {
		OptionSet optionSet;
		try {
			optionSet = reinstallOptionsParser.parse(arguments);
		} catch (OptionException e) {
			throw new UsageException(e.getMessage());
		}

		// The username is read as a string, and nothing here checks that it is present or
		// non-empty.
		return new ReinstallContext(getInstanceName(optionSet), getInstanceDirectoryOption(optionSet,
				reinstallOptionsParser.instanceDirectoryOption),
				getStringOption(optionSet, reinstallOptionsParser.usernameOption));
	}
}
