/*
 * Turns list-command arguments into a ListContext that carries only the instances-directory
 * override, because listing is not tied to one instance.
 */
package com.velrerix.tcruntime.instance.internal.list;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

final class ListContextFactory extends AbstractContextFactory implements ContextFactory<ListContext> {
	ListOptionsParser listOptionsParser;

    ListContextFactory(ListOptionsParser optionParser) {
        listOptionsParser = optionParser;
    }

    @Override
    public ListContext create(String[] args) throws UsageException {
        OptionSet options;
		try {
			options = listOptionsParser.parse(args);
            // Any positional argument is an error here. The UsageException is not an
            // OptionException, so it leaves the try block without being wrapped again.
            if (options.nonOptionArguments().size() > 0) {
                throw new UsageException("Too many arguments on command line.");
            }
		} catch (OptionException e) {
			throw new UsageException(e.getMessage());
		}

		// No instance name is read for this command.
		return new ListContext(getInstanceDirectoryOption(options,
                listOptionsParser.instanceDirectoryOption));
    }
}
