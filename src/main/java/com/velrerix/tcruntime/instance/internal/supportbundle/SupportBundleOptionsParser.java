package com.velrerix.tcruntime.instance.internal.supportbundle;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import joptsimple.OptionSpec;

/**
 * Both options may be repeated; their patterns match file names, with * and ? as wildcards.
 */
final class SupportBundleOptionsParser extends AbstractInstanceOptionsParser {

    final OptionSpec<String> includeOption = accepts("include", "Takes only the files whose names match the pattern.")
        .withRequiredArg().describedAs("pattern");

    final OptionSpec<String> excludeOption = accepts("exclude", "Leaves out the files whose names match the pattern.")
        .withRequiredArg().describedAs("pattern");

}
