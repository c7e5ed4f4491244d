/*
 * Adds two integer options to the inherited instance options: a timeout that defaults to 5 seconds
 * and a wait that defaults to 3. Each option needs a value, which is parsed as an integer.
 */
package com.velrerix.tcruntime.instance.internal.restart;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import joptsimple.OptionSpec;

final class RestartOptionsParser extends AbstractInstanceOptionsParser {

    final OptionSpec<Integer> timeoutOption = accepts("timeout", "Time in seconds to wait for graceful stop before a forced termination.")
        .withRequiredArg().ofType(Integer.class).describedAs("timeout").defaultsTo(5);

    final OptionSpec<Integer> waitOption = accepts("wait", "Time in seconds to wait before checking that the instance is running.")
        .withRequiredArg().ofType(Integer.class).describedAs("wait").defaultsTo(3);

}
