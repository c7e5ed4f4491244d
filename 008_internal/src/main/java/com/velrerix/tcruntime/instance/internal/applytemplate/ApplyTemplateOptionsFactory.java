/*
 * Defines the command-line options for applying a template to an existing instance, added on top
 * of the options the parent factory already supplies. Each option is built through the static
 * OptionBuilder of commons-cli, whose settings accumulate until create() registers the option and
 * resets them.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.AbstractHelpAwareOptionsFactory;

import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

final class ApplyTemplateOptionsFactory extends AbstractHelpAwareOptionsFactory {

	/**
	 * Short and long names under which the options are registered. interactive,
	 * override-duplicate-template and ignore-missing-property-placeholders have no short constant,
	 * so they can only be given in long form.
	 */
	static final String INSTANCE_DIRECTORY_SHORT = "i";
	static final String INSTANCE_DIRECTORY_LONG = "instance-directory";
	static final String INTERACTIVE_LONG = "interactive";
	static final String TEMPLATE_SHORT = "t";
	static final String TEMPLATE_LONG = "template";
	static final String PROPERTIES_FILE_SHORT = "f";
	static final String PROPERTIES_FILE_LONG = "properties-file";
	static final String PROPERTY_LONG = "property";
	static final String PROPERTY_SHORT = "p";
	static final String TEMPLATES_DIRECTORY_LONG = "templates-directory";
	static final String TEMPLATES_DIRECTORY_SHORT = "e";
	static final String OVERRIDE_TEMPLATE_LONG = "override-duplicate-template";
	static final String IGNORE_MISSING_PROPERTY_PLACEHOLDERS_LONG = "ignore-missing-property-placeholders";

	ApplyTemplateOptionsFactory(String commandName) {
		super(commandName);
	}

	@SuppressWarnings("static-access")
	@Override
	public Options create() {
		// Starting from the parent's Options keeps its options and adds these to the same set.
		Options options = super.create();

		// OptionBuilder holds its settings in static state, so each block must finish with
		// create() before the next option's settings begin, or their settings would merge into one
		// option.
		OptionBuilder.withLongOpt(INSTANCE_DIRECTORY_LONG);
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("dir");
		OptionBuilder.withDescription("Specifies the directory that contains the instance. The default is the current working directory.");
		options.addOption(OptionBuilder.create(INSTANCE_DIRECTORY_SHORT));

		OptionBuilder.withLongOpt(INTERACTIVE_LONG);
		OptionBuilder.withDescription("Applies the template interactively, prompting the user for configuration");
		// With no name passed, create() registers the option under its long name only, and without
		// hasArg it is a plain flag.
		options.addOption(OptionBuilder.create());
		
		OptionBuilder.withLongOpt(OVERRIDE_TEMPLATE_LONG);
        OptionBuilder.withDescription("Overrides the limitation on duplicate templates being applied.");
        options.addOption(OptionBuilder.create());

		OptionBuilder.withLongOpt(IGNORE_MISSING_PROPERTY_PLACEHOLDERS_LONG);
        OptionBuilder.withDescription("Ignores forcing replacement of any property placeholders without a value and leaves them as placeholders.");
        options.addOption(OptionBuilder.create());

		OptionBuilder.withLongOpt(PROPERTIES_FILE_LONG);
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("file");
		OptionBuilder.withDescription("Specifies the properties file from which configuration will be read. Values specified via --property take precedence.");
		options.addOption(OptionBuilder.create(PROPERTIES_FILE_SHORT));

		OptionBuilder.withLongOpt(PROPERTY_LONG);
		// Takes two values split by the default '=' separator, so -p port=8080 yields port and
		// 8080, and repeating -p adds further pairs.
		OptionBuilder.hasArgs(2);
		OptionBuilder.withValueSeparator();
		OptionBuilder.withArgName("KEY=VALUE");
		OptionBuilder.withDescription("Specifies a configuration property. May be used multiple times.");
		options.addOption(OptionBuilder.create(PROPERTY_SHORT));

		OptionBuilder.withLongOpt(TEMPLATE_LONG);
		OptionBuilder.hasArg();
		// Required, so parsing fails with a MissingOptionException when neither -t nor --template
		// is given.
		OptionBuilder.isRequired();
		OptionBuilder.withArgName("name");
		OptionBuilder.withDescription("Specifies the name of the template to be applied to the instance.");
		options.addOption(OptionBuilder.create(TEMPLATE_SHORT));

		OptionBuilder.withLongOpt(TEMPLATES_DIRECTORY_LONG);
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("directory");
		OptionBuilder.withDescription("Specifies a custom directory where templates are stored.");
		options.addOption(OptionBuilder.create(TEMPLATES_DIRECTORY_SHORT));

		return options;
	}
}
