/*
 * Declares the jopt-simple options of the create command on top of those from the base instance
 * parser. Each OptionSpec is a package-visible field so that code in this package can read its
 * values from a parsed OptionSet. Parsing only converts types here: File options become File
 * objects without any existence check, and string options accept any text.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceOptionsParser;

import java.io.File;
import java.util.Arrays;

import joptsimple.OptionSpec;
import joptsimple.util.KeyValuePair;

final class CreateOptionsParser extends AbstractInstanceOptionsParser {

	/**
	 * A flag without an argument; only whether it is present matters.
	 */
	final OptionSpec<Void> forceOption = accepts("force", "Forces creation of the instance even if it already exists");

	final OptionSpec<File> javaHomeOption = accepts("java-home", "Specifies the JAVA_HOME to be used at runtime "
			+ "by the instance").withRequiredArg().ofType(File.class).describedAs("directory");

	/**
	 * Any string parses here; the help text names the two accepted values.
	 */
	final OptionSpec<String> layoutOption = accepts("layout", "Specifies the layout of the instance's configuration "
			+ "and Tomcat binaries. Must be either separate or combined. Default is separate.").withRequiredArg()
			.ofType(String.class).describedAs("layout-type");

	/**
	 * Repeatable, so each -t or --template occurrence adds one value, in command-line order.
	 */
	final OptionSpec<String> templateOption = acceptsAll(Arrays.asList("t", "template"), "Specifies a template to use "
			+ "when creating the instance. May be used multiple times.").withRequiredArg().ofType(String.class)
			.describedAs("template");

	final OptionSpec<String> versionOption = acceptsAll(Arrays.asList("v", "version"), "Specifies the version of Tomcat "
			+ "to be used by the instance. Omitting this option causes the instance to use the latest available version.")
			.withRequiredArg().ofType(String.class).describedAs("version");

	final OptionSpec<Void> run = accepts("run", "Runs the instance after creation.");

	final OptionSpec<File> runtimesDirectoryOption = acceptsAll(Arrays.asList("r", "runtimes-directory"),
			"Specifies the directory which contains tc Runtimes.").withRequiredArg().ofType(File.class)
			.describedAs("directory");

	final OptionSpec<File> templatesDirectoryOption = acceptsAll(Arrays.asList("e", "templates-directory"),
			"Specifies a custom directory where templates are stored. Takes precedence over tc Server base install directory.")
			.withRequiredArg().ofType(File.class).describedAs("directory");

	final OptionSpec<Void> interactiveOption = accepts("interactive", "Runs interactively, prompting the user for configuration");

	final OptionSpec<File> propertiesFileOption = acceptsAll(Arrays.asList("f", "properties-file"),
			"Specifies the properties file from which configuration will be read. May be used multiple times. "
					+ "Values specified via --property take precedence.").withRequiredArg().ofType(File.class)
			.describedAs("file");

	/**
	 * jopt-simple's KeyValuePair splits at the first '=', so "base.jmx.port=6969" gives the key
	 * "base.jmx.port" and the value "6969". An argument without '=' gets an empty value.
	 */
	final OptionSpec<KeyValuePair> propertyOption = acceptsAll(Arrays.asList("p", "property"), "Specifies a configuration property. "
			+ "May be used multiple times. Where 'template' is the name of the template requiring the property, "
			+ "'key' is the property key name, and 'value' is the value to be set.")
			.withRequiredArg()
			.ofType(KeyValuePair.class)
			.describedAs("template.key=value");

	/**
	 * Parsed the same way as --property, so the source is the key and the context path is the
	 * value.
	 */
	final OptionSpec<KeyValuePair> deployOption = accepts("deploy", "Specifies a source file and context path to deploy after instance is created. ").withRequiredArg()
			.ofType(KeyValuePair.class)
			.describedAs("source=context-path");

}
