/*
 * Adds a --username option, which requires a value, to the instance options inherited from
 * AbstractInstanceOptionsParser; the option has only a long form.
 */
package com.velrerix.tcruntime.instance.internal.install;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import joptsimple.OptionSpec;

final class InstallOptionsParser extends AbstractInstanceOptionsParser {

	/**
	 * Optional; the account the service runs as.
	 */
	final OptionSpec<String> usernameOption = accepts("username", "Specifies the user account the service runs as.")
			.withRequiredArg().ofType(String.class).describedAs("username");

}
