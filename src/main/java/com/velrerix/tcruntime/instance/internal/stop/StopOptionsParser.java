/*
 * Adds one integer option, --timeout, to the inherited instance options for the stop command.
 */
package com.velrerix.tcruntime.instance.internal.stop;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import joptsimple.OptionSpec;

/**
 * The parser does not reject negative numbers; StopContextValidator.validateTimeout does.
 */
final class StopOptionsParser extends AbstractInstanceOptionsParser {

    /**
     * Given in seconds; 5 when the option is absent.
     */
    final OptionSpec<Integer> timeoutOption = accepts("timeout", "Time in seconds to wait for graceful stop before a forced termination.")
        .withRequiredArg().ofType(Integer.class).describedAs("timeout").defaultsTo(5);

}
