/*
 * Declares the thread-dump options on top of the inherited instance options, as jopt-simple specs.
 * A context factory reads them back from the parsed OptionSet.
 */
package com.velrerix.tcruntime.instance.internal.threaddump;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import java.io.File;

import joptsimple.OptionSpec;

final class ThreadDumpOptionsParser extends AbstractInstanceOptionsParser {

    /**
     * Has no default, so the value is absent from the OptionSet when the flag is missing. For
     * interval and count, an argument that is not an integer makes jopt-simple fail the parse.
     */
    final OptionSpec<File> javaHomeOption = accepts("java-home", "Specifies the JAVA_HOME whose jstack takes the thread dumps.")
        .withRequiredArg().ofType(File.class).describedAs("directory");

    /**
     * Seconds between two dumps; 5 when the option is absent.
     */
    final OptionSpec<Integer> intervalOption = accepts("interval", "Time in seconds between two thread dumps.")
        .withRequiredArg().ofType(Integer.class).describedAs("interval").defaultsTo(5);

    /**
     * Number of dumps; 1 when the option is absent.
     */
    final OptionSpec<Integer> countOption = accepts("count", "Number of thread dumps to take.")
        .withRequiredArg().ofType(Integer.class).describedAs("count").defaultsTo(1);

}
