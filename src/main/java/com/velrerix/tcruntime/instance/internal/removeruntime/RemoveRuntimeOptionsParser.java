/*
 * Declares the remove-runtime options on top of those inherited from
 * AbstractInstanceOptionsParser: a runtimes directory given as -r or --runtimes-directory with a
 * required value, and the valueless --no-prompt flag.
 */
package com.velrerix.tcruntime.instance.internal.removeruntime;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import java.io.File;
import java.util.Arrays;

import joptsimple.OptionSpec;

final class RemoveRuntimeOptionsParser extends AbstractInstanceOptionsParser {
    final OptionSpec<File> runtimesDirectoryOption = acceptsAll(
        Arrays.asList("r", "runtimes-directory"),
        "Specifies the directory which contains tc Runtimes.").withRequiredArg().ofType(File.class).describedAs(
        "directory");
    final OptionSpec<Void> noPrompt = accepts("no-prompt", "Don't prompt to confirm removal of runtime");
}
