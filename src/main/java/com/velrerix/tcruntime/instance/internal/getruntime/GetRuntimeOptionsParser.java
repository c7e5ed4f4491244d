/*
 * Declares the one option of get-runtime, -v or --version, which requires a value.
 */
package com.velrerix.tcruntime.instance.internal.getruntime;

import com.velrerix.tcruntime.instance.internal.AbstractOptionsParser;

import java.util.Arrays;

import joptsimple.OptionSpec;

/**
 * Without -v the command lists the runtimes.
 */
final class GetRuntimeOptionsParser extends AbstractOptionsParser {
	/**
	 * A package-visible field, so code in this package can read the given value through this spec.
	 */
	final OptionSpec<String> versionOption = acceptsAll(Arrays.asList("v", "version"), "Gets runtime by version")
			.withRequiredArg().describedAs("version");
}
