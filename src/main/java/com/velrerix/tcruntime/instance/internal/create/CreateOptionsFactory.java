/*
 * Defines the command-line options for creating an instance, added to those the parent factory
 * already supplies. They cover where the instance goes and whether creation may go ahead when it
 * already exists, which runtime version, runtimes directory, Java home and layout it uses, and
 * which templates and configuration properties shape it. Every option is built with the static
 * OptionBuilder, whose accumulated settings each create() call consumes and resets, so the blocks
 * must run one after another.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.AbstractHelpAwareOptionsFactory;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Factory class for options available to the "create" command.
 * 
 */
final class CreateOptionsFactory extends AbstractHelpAwareOptionsFactory {
    
    /**
     * force, interactive, java-home and layout have no short constant, so they exist only in long
     * form.
     */
    static final String FORCE_LONG = "force";

    static final String INSTANCE_DIRECTORY_SHORT = "i";
    static final String INSTANCE_DIRECTORY_LONG = "instance-directory";

    static final String INTERACTIVE_LONG = "interactive";

    static final String JAVA_HOME_LONG = "java-home";

    static final String LAYOUT_LONG = "layout";

    static final String PROPERTIES_FILE_SHORT = "f";
    static final String PROPERTIES_FILE_LONG = "properties-file";

    static final String PROPERTY_LONG = "property";
    static final String PROPERTY_SHORT = "p";

    static final String RUNTIMES_DIRECTORY_LONG = "runtimes-directory";
    static final String RUNTIMES_DIRECTORY_SHORT = "r";

    static final String TEMPLATES_DIRECTORY_LONG = "templates-directory";
    static final String TEMPLATES_DIRECTORY_SHORT = "e";

    static final String TEMPLATE_SHORT = "t";
    static final String TEMPLATE_LONG = "template";

    static final String VERSION_SHORT = "v";
    static final String VERSION_LONG = "version";
    
    public CreateOptionsFactory(String commandName) {
        super(commandName);
    }

    @SuppressWarnings("static-access")
    @Override
    public Options create() {
        // Extends the parent's option set rather than starting from an empty one.
        Options options = super.create();
        
        OptionBuilder.withLongOpt(FORCE_LONG);
        OptionBuilder.withDescription("Forces creation of the instance even if it already exists");
        // There is no hasArg call, so --force is a flag whose presence alone matters.
        options.addOption(OptionBuilder.create());
        
        OptionBuilder.withLongOpt(INSTANCE_DIRECTORY_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("dir");
        OptionBuilder.withDescription("Specifies the directory that contains the instance. The default is the current " + "working directory.");
        options.addOption(OptionBuilder.create(INSTANCE_DIRECTORY_SHORT));

        OptionBuilder.withLongOpt(INTERACTIVE_LONG);
        OptionBuilder.withDescription("Creates the instance interactively, prompting the user for configuration");
        options.addOption(OptionBuilder.create());

        OptionBuilder.withLongOpt(JAVA_HOME_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("dir");
        OptionBuilder.withDescription("Specifies the JAVA_HOME to be used at runtime by the instance");
        // create() gets no name, so this option has only the long form --java-home followed by a
        // directory.
        options.addOption(OptionBuilder.create());

        OptionBuilder.withLongOpt(LAYOUT_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("layout-type");
        OptionBuilder.withDescription("Specifies the layout of the instance's configuration and Tomcat binaries. " + "Must be either separate or combined. Default is separate.");
        // The parser accepts any single string here, and the separate or combined values named in
        // the description are not checked during parsing.
        options.addOption(OptionBuilder.create());

        OptionBuilder.withLongOpt(RUNTIMES_DIRECTORY_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("directory");
        OptionBuilder.withDescription("Specifies the directory in which to look for tc Runtime. Takes precedence over tc Server base install directory.");
        options.addOption(OptionBuilder.create(RUNTIMES_DIRECTORY_SHORT));
        
        OptionBuilder.withLongOpt(PROPERTIES_FILE_LONG);
        // hasArg takes one file per occurrence, and the precedence of --property values over file
        // values is not applied by the parser itself.
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("Specifies the properties file from which configuration will be read. May be used multiple times. Values specified via " +
                                      "--property take precedence.");
        options.addOption(OptionBuilder.create(PROPERTIES_FILE_SHORT));
        
        OptionBuilder.withLongOpt(PROPERTY_LONG);
        // hasArgs(2) with the default '=' separator splits -p key=value into two values, so -p
        // port=8080 yields port and 8080.
        OptionBuilder.hasArgs(2);
        OptionBuilder.withValueSeparator();
        OptionBuilder.withArgName("KEY=VALUE");
        OptionBuilder.withDescription("Specifies a configuration property. May be used multiple times.");
        options.addOption(OptionBuilder.create(PROPERTY_SHORT));

        OptionBuilder.withLongOpt(TEMPLATE_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("name");
        OptionBuilder.withDescription("Specifies a template to use when creating the instance. May be used multiple times.");

        // Unlike the apply-template command, the template option is not required here, so an
        // instance can be created with no template.
        options.addOption(OptionBuilder.create(TEMPLATE_SHORT));

        OptionBuilder.withLongOpt(TEMPLATES_DIRECTORY_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("directory");
        OptionBuilder.withDescription("Specifies a custom directory where templates are stored.");
        options.addOption(OptionBuilder.create(TEMPLATES_DIRECTORY_SHORT));
        
        OptionBuilder.withLongOpt(VERSION_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("ver");
        OptionBuilder.withDescription("Specifies the version of Tomcat to be used by the instance. Omitting " + "this option causes the instance to use the latest available version.");
        // Optional, and this factory only registers it; the choice of the latest version when it
        // is left out is made elsewhere.
        options.addOption(OptionBuilder.create(VERSION_SHORT));
        
        return options;
    }

}
