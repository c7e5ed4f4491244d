/*
 * Builds a CommandLineCreateContext from create-command arguments. The parser runs once, a parse
 * failure becomes a UsageException, and base-class getters read each option from the OptionSet.
 * Two values need extra work here: the runtime version falls back to a user configuration property
 * when absent, and repeated --deploy pairs are folded into a map.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.AbstractContextFactory;
import com.velrerix.tcruntime.instance.internal.ContextFactory;
import com.velrerix.tcruntime.instance.internal.UsageException;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;
import com.velrerix.tcruntime.instance.internal.versions.VersionFactory;

import java.util.HashMap;
import java.util.Map;

import joptsimple.OptionException;
import joptsimple.OptionSet;
import joptsimple.util.KeyValuePair;

final class CreateContextFactory extends AbstractContextFactory implements ContextFactory<AbstractCreateContext> {
	private final CreateOptionsParser createOptionsParser;

	CreateContextFactory(CreateOptionsParser optionParser) {
		this.createOptionsParser = optionParser;
	}

	@Override
	public AbstractCreateContext create(String[] args) throws UsageException {
		OptionSet optionSet;
		try {
			optionSet = createOptionsParser.parse(args);
		}
		catch (OptionException e) {
			throw new UsageException(e.getMessage());
		}

		// Argument order must match the CommandLineCreateContext constructor; getVersion can still
		// return null when neither the command line nor the configuration sets a version.
		return new CommandLineCreateContext(getInstanceName(optionSet),
				getVoidOption(optionSet, createOptionsParser.forceOption),
                getInstanceDirectoryOption(optionSet, createOptionsParser.instanceDirectoryOption),
				getVoidOption(optionSet, createOptionsParser.interactiveOption),
				getJavaHomeDirectoryOption(optionSet, createOptionsParser.javaHomeOption),
				getStringOption(optionSet, createOptionsParser.layoutOption),
				getFileOptions(optionSet, createOptionsParser.propertiesFileOption),
				getPropertyOptions(optionSet, createOptionsParser.propertyOption),
				getStringOptions(optionSet, createOptionsParser.templateOption),
				getVersion(getVersionOption(optionSet, createOptionsParser.versionOption)),
				getRuntimeDirectoryOption(optionSet, createOptionsParser.runtimesDirectoryOption),
                getTemplatesDirectoryOption(optionSet, createOptionsParser.templatesDirectoryOption),
				getVoidOption(optionSet, createOptionsParser.run),
				getDeploys(optionSet));
	}

	/**
	 * Maps the context path of each --deploy source=context-path to its source.
	 */
	private Map<String, String> getDeploys(OptionSet optionSet) {
		Map<String, String> deployMap = new HashMap<String, String>();
		// Each pair splits at the equals sign as typed, so for app.war=/shop the key is app.war
		// and the value is /shop.
		for (KeyValuePair deploy : optionSet.valuesOf(createOptionsParser.deployOption)) {
			// The map is keyed by context path, so a later pair with the same path replaces the
			// earlier source: a.war=/x then b.war=/x leaves /x mapped to b.war.
			deployMap.put(deploy.value, deploy.key);
		}
		return deployMap;
	}

	/**
	 * A command-line version always wins; the configuration property is read only when no version
	 * was given on the command line.
	 */
	private Version getVersion(Version commandLineVersion) throws UsageException {
		if (commandLineVersion != null) {
			return commandLineVersion;
		}

		// no version on the command line, fall back to the user configuration properties
		String propertyName = "create.runtime.version";
		String userConfigurationPropertiesVersionString = TC_SERVER_CONFIGURATION_PROPERTIES.getProperty(propertyName);
		if (userConfigurationPropertiesVersionString == null) {
			// A missing property means no version at all, not an error.
			return null;
		}
		
		try {
			return VersionFactory.makeVersion(userConfigurationPropertiesVersionString);
		} catch (VersionException e) {
			// The message names the property but not its value.
			throw new UsageException(String.format("%s specifies an invalid version format.", propertyName));
		}
	}
}
