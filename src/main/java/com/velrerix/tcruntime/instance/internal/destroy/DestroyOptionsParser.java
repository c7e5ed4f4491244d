/*
 * Adds the destroy-only --no-prompt flag to the common instance options.
 */
package com.velrerix.tcruntime.instance.internal.destroy;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import joptsimple.OptionSpec;

final class DestroyOptionsParser extends AbstractInstanceOptionsParser {

	/**
	 * This flag takes no argument and is read by DestroyContextFactory.
	 */
	final OptionSpec<Void> ignoreConfirmation = accepts("no-prompt",
			"Don't prompt to confirm removal of instance.");

}
