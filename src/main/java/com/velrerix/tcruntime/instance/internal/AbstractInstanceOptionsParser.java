/*
 * Declares an -i / --instances-directory option that takes one required argument, converted to a
 * File and shown as "directory" in help output.
 */
package com.velrerix.tcruntime.instance.internal;

import java.io.File;
import java.util.Arrays;

import joptsimple.OptionSpec;

public class AbstractInstanceOptionsParser extends AbstractOptionsParser {

    public final OptionSpec<File> instanceDirectoryOption =
        acceptsAll(
            Arrays.asList("i", "instances-directory"),
            "Overrides the default instances directory.")
        .withRequiredArg()
        .ofType(File.class)
        .describedAs("directory");

}
