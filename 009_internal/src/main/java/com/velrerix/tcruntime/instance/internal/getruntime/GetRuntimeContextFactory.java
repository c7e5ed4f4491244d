package com.velrerix.tcruntime.instance.internal.getruntime;

import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Turns command-line arguments into a GetRuntimeContext.
 */
public class GetRuntimeContextFactory implements ContextFactory<GetRuntimeContext> {

	private final Options options;

	GetRuntimeContextFactory(final Options options) {
		this.options = options;
	}
	
	@Override
	public GetRuntimeContext create(String[] arguments) throws UsageException {
		final CommandLine commandLine;
		
		try {
			// Any parse error becomes a UsageException without a message, so the cause is not
			// passed on.
			commandLine = new PosixParser().parse(options, arguments);
		} catch (final ParseException e) {
			throw new UsageException();
		}
		
		return new GetRuntimeContext(getKeyToDownload(commandLine));
	}

	/**
	 * Returns the value of -v as the key to download, or null when -v is absent.
	 */
	private String getKeyToDownload(CommandLine commandLine) {
		if (commandLine.hasOption("v")) {
			return commandLine.getOptionValue("v");
		}
		return null;
	}

}
