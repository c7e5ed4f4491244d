/*
 * Declares two options on top of the inherited instance options. The fields are package-visible,
 * so code in this package can read their values from a parsed OptionSet.
 */
package com.velrerix.tcruntime.instance.internal.modifyversion;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import java.io.File;
import java.util.Arrays;

import joptsimple.OptionSpec;

/**
 * Adds the runtimes directory and version options to the inherited instance options.
 */
final class ModifyVersionOptionsParser extends AbstractInstanceOptionsParser {

    /**
     * Both -r and --runtimes-directory name this option; a value is required, and jopt-simple
     * converts it to a File.
     */
    final OptionSpec<File> runtimesDirectoryOption = acceptsAll(
        Arrays.asList("r", "runtimes-directory"),
        "Specifies the directory which contains tc Runtimes."
    ).withRequiredArg().ofType(File.class).describedAs("directory");

    final OptionSpec<String> versionOption = acceptsAll(
        Arrays.asList("v", "version"),
        "Specifies tc Runtime version to be used by the instance. Omitting this option causes the instance to use the latest available version."
    ).withRequiredArg().ofType(String.class).describedAs("version");

}
