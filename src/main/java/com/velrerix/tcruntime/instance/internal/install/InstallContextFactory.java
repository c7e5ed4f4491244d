/*
 * Turns install-command arguments into an InstallContext made of the instance name, an optional
 * instances-directory override and a username string; parse failures become a UsageException
 * carrying the jopt-simple message.
 */
package com.velrerix.tcruntime.instance.internal.install;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

public class InstallContextFactory extends AbstractContextFactory implements ContextFactory<InstallContext> {
	InstallOptionsParser installOptionsParser;

	public InstallContextFactory(InstallOptionsParser optionParser) {
		installOptionsParser = optionParser;
	}

	@Override
	public InstallContext create(String[] arguments) throws UsageException {
		OptionSet optionSet;
		try {
			optionSet = installOptionsParser.parse(arguments);
		} catch (OptionException e) {
			throw new UsageException(e.getMessage());
		}

		// The username goes through the plain string getter, the same one the create factory uses
		// for its layout option.
		return new InstallContext(getInstanceName(optionSet), getInstanceDirectoryOption(optionSet,
				installOptionsParser.instanceDirectoryOption),
				getStringOption(optionSet, installOptionsParser.usernameOption));
	}
}
