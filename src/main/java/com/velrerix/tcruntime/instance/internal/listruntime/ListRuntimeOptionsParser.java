package com.velrerix.tcruntime.instance.internal.listruntime;

import com.velrerix.tcruntime.instance.internal.AbstractOptionsParser;

import java.io.File;
import java.util.Arrays;

import joptsimple.OptionSpec;

/**
 * The <code>ListRuntimeOptionsParser</code> supports rich parsing of command
 * line options which might be passed to the {@link ListRuntimeCommandFactory}.
 * 
 * @see AbstractOptionsParser
 * 
 */
final class ListRuntimeOptionsParser extends AbstractOptionsParser {
	
    /**
     * -r and --runtimes-directory are aliases; the option requires a value, which is parsed as a
     * File.
     */
    final OptionSpec<File> runtimesDirectoryOption = acceptsAll(
            Arrays.asList("r", "runtimes-directory"),
            "Specifies the directory which contains tc Runtimes.").withRequiredArg().ofType(File.class)
            .describedAs("directory");

    /**
     * This flag takes no value; its presence alone selects the local listing.
     */
    final OptionSpec<Void> localOption = this.accepts("local", "Species to only list locally installed tc Runtimes.");

}
