/*
 * Builds the command-line options for fetching a template by extending the superclass's Options
 * with source flags (url, file, source-directory), credentials for an authenticated URL, a
 * download directory, overwrite choices and a list flag. Each option is assembled through
 * commons-cli's OptionBuilder. OptionBuilder holds its settings in static state until create()
 * builds the Option and resets that state. So each option's calls must run together, in order,
 * ending with its own create() before the next option starts.
 */
package com.velrerix.tcruntime.instance.internal.gettemplate;

import com.velrerix.tcruntime.instance.internal.AbstractHelpAwareOptionsFactory;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Each pair of constants below gives the short and long name of one option; overwrite and
 * no-overwrite have only a long name.
 */
final class GetTemplateOptionsFactory extends AbstractHelpAwareOptionsFactory {

    static final String TEMPLATE_SHORT = "u";
    static final String TEMPLATE_FILE_SHORT = "f";
    static final String TEMPLATE_LONG = "url";
    static final String TEMPLATE_FILE_LONG = "file";
    static final String TEMPLATE_URL_USERNAME_SHORT = "U";
    static final String TEMPLATE_URL_USERNAME_LONG = "username";
    static final String TEMPLATE_URL_PASSWORD_SHORT = "p";
    static final String TEMPLATE_URL_PASSWORD_LONG = "password";
    static final String TEMPLATE_SOURCE_DIRECTORY_LONG = "source-directory";
    static final String TEMPLATE_SOURCE_DIRECTORY_SHORT = "d";
    static final String TEMPLATE_CUSTOM_TEMPLATES_DIRECTORY_SHORT = "e";
    static final String TEMPLATE_CUSTOM_TEMPLATES_DIRECTORY_LONG = "templates-directory";
    static final String TEMPLATE_OVERWRITE_LONG = "overwrite";
    static final String TEMPLATE_NO_OVERWRITE_LONG = "no-overwrite";
    static final String TEMPLATE_LIST_SHORT = "l";
    static final String TEMPLATE_LIST_LONG = "list";

    GetTemplateOptionsFactory(String commandName) {
        super(commandName);
    }

    @Override
    public Options create() {
        // Starting from the superclass's Options keeps whatever it adds in the same set as the
        // template options.
        Options options = super.create();

        // No hasArg() call follows, so --url is a flag with no value of its own; the [name] in its
        // description is not consumed by this option, and the same holds for --file and
        // --source-directory.
        OptionBuilder.withLongOpt(TEMPLATE_LONG);
        OptionBuilder
            .withDescription("Designates [name] as a URL for the template. Supports http or https URLs.");
        options.addOption(OptionBuilder.create(TEMPLATE_SHORT));
        OptionBuilder.withLongOpt(TEMPLATE_FILE_LONG);
        OptionBuilder.withDescription("Designates [name] as a local file path to the template.");
        options.addOption(OptionBuilder.create(TEMPLATE_FILE_SHORT));

        OptionBuilder.withLongOpt(TEMPLATE_URL_USERNAME_LONG);
        OptionBuilder.withDescription("Username to use with an authenticated URL.");
        // hasArg() makes the username the option's value, and withArgName sets the label shown for
        // it in help output.
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("username");
        options.addOption(OptionBuilder.create(TEMPLATE_URL_USERNAME_SHORT));

        OptionBuilder.withLongOpt(TEMPLATE_URL_PASSWORD_LONG);
        OptionBuilder.withDescription("Password to use with an authenticated URL. If this option is omitted and "
            + "username is specified then you will be prompted to enter password.");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("password");
        options.addOption(OptionBuilder.create(TEMPLATE_URL_PASSWORD_SHORT));

        OptionBuilder.withLongOpt(TEMPLATE_SOURCE_DIRECTORY_LONG);
        OptionBuilder.withDescription("Designates [name] as a local directory for the template.");
        options.addOption(OptionBuilder.create(TEMPLATE_SOURCE_DIRECTORY_SHORT));

        OptionBuilder.withLongOpt(TEMPLATE_CUSTOM_TEMPLATES_DIRECTORY_LONG);
        OptionBuilder.withDescription("Custom location in which to download template.");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("directory");
        options.addOption(OptionBuilder.create(TEMPLATE_CUSTOM_TEMPLATES_DIRECTORY_SHORT));

        OptionBuilder.withLongOpt(TEMPLATE_OVERWRITE_LONG);
        OptionBuilder
            .withDescription("Overwrite template directory if it already exists. If neither --no-overwrite or"
                + "--overwrite specified then prompt to overwrite.");
        // create() with no short name builds a long-only option; it depends on withLongOpt having
        // just been called, since commons-cli rejects an option with neither name.
        options.addOption(OptionBuilder.create());

        OptionBuilder.withLongOpt(TEMPLATE_NO_OVERWRITE_LONG);
        OptionBuilder
            .withDescription("Do not overwrite template directory if it already exists. If neither --no-overwrite or"
                + "specified then prompt to overwrite.");
        options.addOption(OptionBuilder.create());

        OptionBuilder.withLongOpt(TEMPLATE_LIST_LONG);
        OptionBuilder.withDescription("List available templates from repository.");
        options.addOption(OptionBuilder.create(TEMPLATE_LIST_SHORT));

        return options;
    }
}
