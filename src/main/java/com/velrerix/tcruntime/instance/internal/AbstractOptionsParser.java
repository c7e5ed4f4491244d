package com.velrerix.tcruntime.instance.internal;

import java.util.Arrays;

import joptsimple.OptionParser;
import joptsimple.OptionSpec;

/**
 * Abstract options parser that provides the help option.
 */
public abstract class AbstractOptionsParser extends OptionParser {

	/**
	 * forHelp lets -h or --help be given without the parser enforcing required options.
	 */
	public final OptionSpec<Void> helpOption = acceptsAll(Arrays.asList("h", "help"), "Display help information.").forHelp();
}
