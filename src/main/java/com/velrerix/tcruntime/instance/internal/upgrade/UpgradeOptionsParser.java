/*
 * Adds three upgrade options to the common instance options, each with a short and a long name and
 * a required argument. The specs are package-private fields, so code in this package can read
 * their values from the parsed OptionSet.
 */
package com.velrerix.tcruntime.instance.internal.upgrade;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import java.io.File;
import java.util.Arrays;

import joptsimple.OptionSpec;

final class UpgradeOptionsParser extends AbstractInstanceOptionsParser {

    /**
     * joptsimple converts the argument to a File, and the validator adds the versions found there
     * before it checks any version.
     */
    final OptionSpec<File> runtimesDirectoryOption = acceptsAll(
        Arrays.asList("r", "runtimes-directory"),
        "Specifies the directory which contains tc Runtimes."
    ).withRequiredArg().ofType(File.class).describedAs("directory");

    /**
     * Kept as a String here, because turning it into a Version is left to the code that builds the
     * context.
     */
    final OptionSpec<String> versionOption = acceptsAll(
        Arrays.asList("v", "version"),
        "Specifies tc Runtime version to be used by the instance. Omitting this option causes the instance to use the latest available version."
    ).withRequiredArg().ofType(String.class).describedAs("version");

    /**
     * The validator requires this directory to exist, and the steps factory places the upgraded
     * instance under it by name.
     */
    final OptionSpec<File> instanceDirectoryOption = acceptsAll(
        Arrays.asList("i", "instances-directory"),
        "Specifies the directory to contain the upgraded instance. The default is the standard default instances directory."
    ).withRequiredArg().ofType(File.class).describedAs("directory");

}
