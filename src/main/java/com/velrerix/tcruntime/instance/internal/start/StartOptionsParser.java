package com.velrerix.tcruntime.instance.internal.start;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import joptsimple.OptionSpec;

/**
 * Start adds the wait before the check that the instance runs to the instance options it inherits.
 */
final class StartOptionsParser extends AbstractInstanceOptionsParser {

    final OptionSpec<Integer> waitOption = accepts("wait", "Time in seconds to wait before checking that the instance is running.")
        .withRequiredArg().ofType(Integer.class).describedAs("wait").defaultsTo(3);
}
