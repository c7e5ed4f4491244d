/*
 * Turns modify-version arguments into a ModifyVersionContext made of the instance name, an
 * instances-directory override, a target version and a runtimes-directory override. Each value is
 * read from the OptionSet after a single parse, and parse errors become a UsageException.
 */
package com.velrerix.tcruntime.instance.internal.modifyversion;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

final class ModifyVersionContextFactory extends AbstractContextFactory implements ContextFactory<ModifyVersionContext> {

	ModifyVersionOptionsParser modifyVersionOptionsParser;

	public ModifyVersionContextFactory(ModifyVersionOptionsParser optionParser) {
		this.modifyVersionOptionsParser = optionParser;
	}

	@Override
	public ModifyVersionContext create(String[] args) throws UsageException {
		OptionSet optionSet;
		try {
			optionSet = modifyVersionOptionsParser.parse(args);
		} catch (OptionException e) {
			throw new UsageException(e.getMessage());
		}

		// The version is passed as parsed. Unlike the create factory, there is no fallback to
		// create.runtime.version, so a missing option reaches the context as whatever
		// getVersionOption returns.
		return new ModifyVersionContext(getInstanceName(optionSet),
                getInstanceDirectoryOption(optionSet, modifyVersionOptionsParser.instanceDirectoryOption),
				getVersionOption(optionSet, modifyVersionOptionsParser.versionOption),
				getRuntimeDirectoryOption(optionSet, modifyVersionOptionsParser.runtimesDirectoryOption));
	}
}
