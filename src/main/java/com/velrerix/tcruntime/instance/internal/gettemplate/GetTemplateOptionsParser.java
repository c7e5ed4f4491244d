/*
 * Declares the options of the get-template command on an AbstractOptionsParser. Each spec is
 * registered by a field initializer, so all of them exist as soon as the parser is constructed.
 * The specs are package-visible so that GetTemplateContextFactory can read their values from the
 * parsed OptionSet.
 */
package com.velrerix.tcruntime.instance.internal.gettemplate;

import com.velrerix.tcruntime.instance.internal.AbstractOptionsParser;

import java.io.File;
import java.util.Arrays;

import joptsimple.OptionSpec;

/**
 * Options of the <i>get-template</i> command; the template location is positional.
 */
final class GetTemplateOptionsParser extends AbstractOptionsParser {

    /**
     * Both -U and --username name this option; because the argument is required, giving the flag
     * without a value makes parsing fail.
     */
    final OptionSpec<String> usernameOption = acceptsAll(Arrays.asList("U", "username"),
            "Username to use with an authenticated URL.").withRequiredArg().ofType(String.class)
            .describedAs("username");

    /**
     * Accepts -p or --password, and its value is taken as plain text from the command line.
     */
    final OptionSpec<String> passwordOption = acceptsAll(Arrays.asList("p", "password"),
            "Password to use with an authenticated URL. If this option is omitted and "
                    + "username is specified then you will be prompted to enter password.").withRequiredArg()
            .ofType(String.class).describedAs("password");

    /**
     * ofType(File.class) makes joptsimple hand back a File. Whether that directory is usable is
     * checked later by GetTemplateContextValidator.
     */
    final OptionSpec<File> templatesDirectoryOption = acceptsAll(Arrays.asList("e", "templates-directory"),
            "Custom location in which to install the template.").withRequiredArg().ofType(File.class)
            .describedAs("directory");

    /**
     * Takes no value and is only present or absent, hence the Void type; it has no short form.
     */
    final OptionSpec<Void> overwriteOption = accepts("overwrite",
            "Overwrite the template directory if it already exists. Without it you are prompted to overwrite.");
}
