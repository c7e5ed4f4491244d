/*
 * Builds a get-runtime context from command-line arguments. The arguments go through the options
 * parser, and a parser error becomes a usage error. Any positional argument is also rejected as a
 * usage error. Otherwise the context gets the version option's value as its key.
 */
package com.velrerix.tcruntime.instance.internal.getruntime;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import joptsimple.OptionException;
import joptsimple.OptionSet;

/**
 * Turns command-line arguments into a GetRuntimeContext.
 */
public class GetRuntimeContextFactory extends AbstractContextFactory implements ContextFactory<GetRuntimeContext> {

	private final GetRuntimeOptionsParser optionsParser;

	GetRuntimeContextFactory(final GetRuntimeOptionsParser optionsParser) {
		this.optionsParser = optionsParser;
	}
	
	@Override
	public GetRuntimeContext create(String[] arguments) throws UsageException {
		final OptionSet optionSet;
		
		try {
			// The parser's error message is passed on as the usage error's message, so the user
			// sees exactly why parsing failed.
			optionSet = optionsParser.parse(arguments);
		} catch (final OptionException e) {
			throw new UsageException(e.getMessage());
		}
		// A single stray positional argument is enough to fail, since the runtime version is
		// accepted only through the option.
		if (optionSet.nonOptionArguments().size() > 0) {
			throw new UsageException(TOO_MANY_ARGUMENTS_MESSAGE);
		}
		
		return new GetRuntimeContext(getKeyToDownload(optionSet));
	}

	/**
	 * Returns the value of -v as the key to download, or null when -v is absent.
	 */
	private String getKeyToDownload(OptionSet optionSet) throws UsageException {
		if (optionSet.has(optionsParser.versionOption)) {
			return getStringOption(optionSet, optionsParser.versionOption);
		}
		return null;
	}

}
