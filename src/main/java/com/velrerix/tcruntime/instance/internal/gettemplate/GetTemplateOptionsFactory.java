package com.velrerix.tcruntime.instance.internal.gettemplate;

import com.velrerix.tcruntime.instance.internal.AbstractHelpAwareOptionsFactory;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Options factory that creates the GetTemplate command line options.
 */
final class GetTemplateOptionsFactory extends AbstractHelpAwareOptionsFactory {
    /**
     * Short option -u (Template will be downloaded from a URL)
     */
    static final String TEMPLATE_SHORT = "u";

    /**
     * Short option -f (Template will be taken from a local file)
     */
    static final String TEMPLATE_FILE_SHORT = "f";

    /**
     * Long option --url (Template will be downloaded from a URL)
     */
    static final String TEMPLATE_LONG = "url";

    /**
     * Long option --file (Template will be taken from a local file)
     */
    static final String TEMPLATE_FILE_LONG = "file";

    /**
     * Short option -U (Username used to access the archive if the URL is
     * authenticated)
     */
    static final String TEMPLATE_URL_USERNAME_SHORT = "U";

    /**
     * Long option --username (Username used to access the archive if the URL is
     * authenticated)
     */
    static final String TEMPLATE_URL_USERNAME_LONG = "username";

    /**
     * Short option -p (Password used to access the archive if the URL is
     * authenticated)
     */
    static final String TEMPLATE_URL_PASSWORD_SHORT = "p";

    /**
     * Long option --password (Password used to access the archive if the URL is
     * authenticated)
     */
    static final String TEMPLATE_URL_PASSWORD_LONG = "password";

    /**
     * Long option --source-directory (Template will be taken from a local
     * directory)
     */
    static final String TEMPLATE_SOURCE_DIRECTORY_LONG = "source-directory";

    /**
     * Short option -d (Template will be taken from a local directory)
     */
    static final String TEMPLATE_SOURCE_DIRECTORY_SHORT = "d";

    /**
     * Short option -e (Allow user to specify their own templates directory)
     */
    static final String TEMPLATE_CUSTOM_TEMPLATES_DIRECTORY_SHORT = "e";

    /**
     * Long option --templates-directory (Allow user to specify their own
     * templates directory)
     */
    static final String TEMPLATE_CUSTOM_TEMPLATES_DIRECTORY_LONG = "templates-directory";

    /**
     * Long option --overwrite (Overwrite the template directory if it already
     * exists)
     */
    static final String TEMPLATE_OVERWRITE_LONG = "overwrite";

    /**
     * Long option --no-overwrite (Do not overwrite the template directory if it
     * already exists)
     */
    static final String TEMPLATE_NO_OVERWRITE_LONG = "no-overwrite";

    /**
     * Short option -l (List all templates available on the selected
     * repository)
     */
    static final String TEMPLATE_LIST_SHORT = "l";

    /**
     * Long option --list (List all templates available on the selected
     * repository)
     */
    static final String TEMPLATE_LIST_LONG = "list";

    /**
     * Creates an instance; all operations are delegated to the super class.
     * 
     * @param commandName the name of the command
     */
    GetTemplateOptionsFactory(final String commandName) {
        // Passes the command name on to the superclass.
        super(commandName);
    }

    @Override
    public Options create() {
        // Starts from the superclass's options, so every option it defines is kept alongside the
        // ones added here.
        final Options options = super.create();

        // OptionBuilder holds its settings in static state until create() uses them and resets
        // them. Each option's with/has calls must therefore come directly before its own create().
        OptionBuilder.withLongOpt(TEMPLATE_LONG);
        OptionBuilder
            .withDescription("Designates [name] as a URL for the template. Supports HTTP or HTTPS.");
        // With no hasArg() call, -u, -f, -d and -l are plain flags. They only say how [name] is to
        // be read.
        options.addOption(OptionBuilder.create(TEMPLATE_SHORT));

        OptionBuilder.withLongOpt(TEMPLATE_FILE_LONG);
        OptionBuilder
            .withDescription("Designates [name] as a local file for the template.");
        options.addOption(OptionBuilder.create(TEMPLATE_FILE_SHORT));

        OptionBuilder.withLongOpt(TEMPLATE_URL_USERNAME_LONG);
        OptionBuilder
            .withDescription("Username to use with an authenticated URL.");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("username");
        // Short options are case-sensitive, so -U (username) and -p (password) stay apart from -u
        // and -f.
        options.addOption(OptionBuilder.create(TEMPLATE_URL_USERNAME_SHORT));

        OptionBuilder.withLongOpt(TEMPLATE_URL_PASSWORD_LONG);
        OptionBuilder
            .withDescription("Password to use with an authenticated URL. If this\n"
                + "option is omitted and username is specified then\n"
                + "you will be prompted to enter password.");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("password");
        options.addOption(OptionBuilder.create(TEMPLATE_URL_PASSWORD_SHORT));

        OptionBuilder.withLongOpt(TEMPLATE_SOURCE_DIRECTORY_LONG);
        OptionBuilder
            .withDescription("Designates [name] as a local directory for the template.");
        options.addOption(OptionBuilder.create(TEMPLATE_SOURCE_DIRECTORY_SHORT));

        OptionBuilder.withLongOpt(TEMPLATE_CUSTOM_TEMPLATES_DIRECTORY_LONG);
        OptionBuilder
            .withDescription("Custom location in which to download template.");
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("directory");
        options.addOption(OptionBuilder
            .create(TEMPLATE_CUSTOM_TEMPLATES_DIRECTORY_SHORT));

        // This option and --no-overwrite have no short form. create() with no argument only works
        // because withLongOpt was set first.
        OptionBuilder.withLongOpt(TEMPLATE_OVERWRITE_LONG);
        OptionBuilder
            .withDescription("Overwrite template directory if it already\n"
                + "exists.  If neither --no-overwrite nor\n"
                + " --overwrite specified then prompt to overwrite.");
        // Neither overwrite flag takes an argument, and nothing here stops both from being given.
        options.addOption(OptionBuilder.create());

        OptionBuilder.withLongOpt(TEMPLATE_NO_OVERWRITE_LONG);
        OptionBuilder
            .withDescription("Do not overwrite template directory if it already\n"
                + "exists.  If neither --no-overwrite nor --overwrite\n"
                + "specified then prompt to overwrite.");
        options.addOption(OptionBuilder.create());

        OptionBuilder.withLongOpt(TEMPLATE_LIST_LONG);
        OptionBuilder
            .withDescription("List available templates from repository.");
        options.addOption(OptionBuilder.create(TEMPLATE_LIST_SHORT));

        return options;
    }
}
