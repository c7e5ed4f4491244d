/*
 * Adds a --username option, which takes exactly one string value, to the instance options
 * inherited from AbstractInstanceOptionsParser.
 */
package com.velrerix.tcruntime.instance.internal.reinstall;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import joptsimple.OptionSpec;

final class ReinstallOptionsParser extends AbstractInstanceOptionsParser {

	/**
	 * Optional; the account the service runs as.
	 */
	final OptionSpec<String> usernameOption = accepts("username", "Specifies the user account the service runs as.")
			.withRequiredArg().ofType(String.class).describedAs("username");

}
