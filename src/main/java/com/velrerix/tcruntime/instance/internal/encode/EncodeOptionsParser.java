/*
 * Declares the encode command's options on top of the shared instance options; the specs are
 * package-visible final fields so EncodeContextFactory can look up the parsed value of each one.
 */
package com.velrerix.tcruntime.instance.internal.encode;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import java.util.Arrays;

import joptsimple.OptionSpec;

final class EncodeOptionsParser extends AbstractInstanceOptionsParser {

    /**
     * Accepts both -p and --property and may be repeated; each occurrence adds one key to the list
     * the context receives.
     */
    final OptionSpec<String> propertyOption = acceptsAll(Arrays.asList("p", "property"),
        "Specifies property names from the catalina properties file to encode.").withRequiredArg().ofType(String.class).describedAs("key");

    final OptionSpec<String> passphraseOption = accepts("passphrase",
        "Specifies the passphrase to use when no value to encode is specified and an instance is specified.").withRequiredArg().ofType(String.class)
        .describedAs("passphrase");

    final OptionSpec<String> valueOption = accepts("value", "Specifies a value to encode using the configuration found in the instance.").withRequiredArg()
        .ofType(String.class).describedAs("value");

    /**
     * A flag with no argument; its presence alone becomes the boolean in the context.
     */
    final OptionSpec<Void> passphrasePrompt = accepts("passphrase-prompt", "Prompts for passphrase.");

}
