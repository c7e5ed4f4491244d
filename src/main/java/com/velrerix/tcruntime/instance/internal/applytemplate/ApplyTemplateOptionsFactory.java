/*
 * Defines the apply-template command-line options on top of the options built by
 * AbstractHelpAwareOptionsFactory. The name constants are shared with ApplyTemplateContextFactory,
 * which looks up parsed values by them. OptionBuilder is static: each run of calls configures one
 * pending option, and the create call that follows consumes and resets it. One option's calls must
 * therefore end with create before the next option's calls start.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.AbstractHelpAwareOptionsFactory;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

final class ApplyTemplateOptionsFactory extends AbstractHelpAwareOptionsFactory {

    static final String INSTANCE_DIRECTORY_SHORT = "i";

    static final String INSTANCE_DIRECTORY_LONG = "instance-directory";
    
    /**
     * The interactive and override options are built with no short name, so only these long names
     * identify them.
     */
    static final String INTERACTIVE_LONG = "interactive";

    static final String TEMPLATE_SHORT = "t";

    static final String TEMPLATE_LONG = "template";

    static final String PROPERTIES_FILE_SHORT = "f";
    
    static final String PROPERTIES_FILE_LONG = "properties-file";
    
    static final String PROPERTY_LONG = "property";
    
    static final String PROPERTY_SHORT = "p";
    
    static final String OVERRIDE_TEMPLATE_LONG = "override-duplicate-template";
    
    ApplyTemplateOptionsFactory(String name) {
        super(name);
    }

    @Override
    public Options create() {
        // Starts from the superclass options so the help options stay in the returned set.
        Options options = super.create();

        OptionBuilder.withLongOpt(INSTANCE_DIRECTORY_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("dir");
        OptionBuilder.withDescription("Specifies the directory that contains the instance. The default is the current working directory.");
        options.addOption(OptionBuilder.create(INSTANCE_DIRECTORY_SHORT));

        OptionBuilder.withLongOpt(INTERACTIVE_LONG);
        OptionBuilder.withDescription("Applies the template interactively, prompting the user for configuration");
        // create() with no argument builds an option that only has its long name.
        options.addOption(OptionBuilder.create());
        
        OptionBuilder.withLongOpt(OVERRIDE_TEMPLATE_LONG);
        OptionBuilder.withDescription("Overrides the limitation on duplicate templates being applied.");
        options.addOption(OptionBuilder.create());
        
        OptionBuilder.withLongOpt(PROPERTIES_FILE_LONG);
        OptionBuilder.hasArg();
        OptionBuilder.withArgName("file");
        OptionBuilder.withDescription("Specifies the properties file from which configuration will be read. Values specified via --property take precedence.");
        options.addOption(OptionBuilder.create(PROPERTIES_FILE_SHORT));
        
        OptionBuilder.withLongOpt(PROPERTY_LONG);
        // Two values joined by the value separator let "-p key=value" be read as a key and a
        // value; the option may be repeated.
        OptionBuilder.hasArgs(2);
        OptionBuilder.withValueSeparator();
        OptionBuilder.withArgName("KEY=VALUE");
        OptionBuilder.withDescription("Specifies a configuration property. May be used multiple times.");
        options.addOption(OptionBuilder.create(PROPERTY_SHORT));
        
        OptionBuilder.withLongOpt(TEMPLATE_LONG);
        OptionBuilder.hasArg();
        // Required, so parsing fails when no -t or --template is given.
        OptionBuilder.isRequired();
        OptionBuilder.withArgName("name");
        OptionBuilder.withDescription("Specifies the name of the template to be applied to the instance.");
        options.addOption(OptionBuilder.create(TEMPLATE_SHORT));

        return options;
    }
}
