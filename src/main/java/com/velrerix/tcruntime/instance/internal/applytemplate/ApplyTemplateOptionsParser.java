/*
 * Declares the apply-template options on top of those of AbstractInstanceOptionsParser; each field
 * is the OptionSpec through which that option's value is read. Three options are plain flags, and
 * each of the others takes one value per use.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import java.io.File;
import java.util.Arrays;

import joptsimple.OptionSpec;
import joptsimple.util.KeyValuePair;

/**
 * Options for the apply-template command; -t is required.
 */
final class ApplyTemplateOptionsParser extends AbstractInstanceOptionsParser {

	final OptionSpec<Void> interactiveOption = accepts("interactive", "Applies the template interactively, prompting the user for configuration");

	final OptionSpec<Void> overrideDuplicateTemplateOption = accepts("override-duplicate-template",
			"Overrides the limitation on duplicate templates being applied.");

	final OptionSpec<Void> ignoreMissingPropertyPlaceholdersOption = accepts("ignore-missing-property-placeholders",
			"Ignores forcing replacement of any property placeholders without a value and leaves them as placeholders.");

	/**
	 * Each -f needs a value, converted to a File; the validator later checks that each one is a
	 * regular file.
	 */
	final OptionSpec<File> propertiesFileOption = acceptsAll(Arrays.asList("f", "properties-file"),
			"Specifies the properties file from which configuration will be read. Values specified via --property take precedence.")
			.withRequiredArg().ofType(File.class).describedAs("file");

	/**
	 * Values are parsed as joptsimple KeyValuePair, so "-p http.port=8080" gives the key
	 * "http.port" and the value "8080".
	 */
	final OptionSpec<KeyValuePair> propertyOption = acceptsAll(Arrays.asList("p", "property"),
			"Specifies a configuration property. May be used multiple times.").withRequiredArg()
			.ofType(KeyValuePair.class).describedAs("KEY=VALUE");

	/**
	 * required() makes parsing fail when no -t is given.
	 */
	final OptionSpec<String> templateOption = acceptsAll(Arrays.asList("t", "template"),
			"Specifies the name of the template to be applied to the instance.").withRequiredArg().required()
			.ofType(String.class).describedAs("name");

	final OptionSpec<File> templatesDirectoryOption = acceptsAll(Arrays.asList("e", "templates-directory"),
			"Specifies a custom directory where templates are stored.").withRequiredArg().ofType(File.class)
			.describedAs("directory");

}
