package com.velrerix.tcruntime.instance.internal;

import com.velrerix.tcruntime.instance.internal.util.ScriptIdentityUtils;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;
import com.velrerix.tcruntime.instance.internal.versions.VersionFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import joptsimple.OptionException;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import joptsimple.util.KeyValuePair;

/**
 * Abstract class of helper methods for reading parsed command line options.
 */
public abstract class AbstractContextFactory {

	private static final String MULTIPLE_OPTIONS_NOT_ALLOWED_MESSAGE = "Multiple uses of %s options not allowed";
	private static final String INVALID_ARGUMENT_TYPE_MESSAGE = "Invalid argument type to option %s";
	protected static final String TOO_MANY_ARGUMENTS_MESSAGE = "Too many arguments on command line.";
	private static final String INVALID_USAGE_MESSAGE = "Invalid Usage: %s";
	/**
	 * One shared instance; the instance, templates, runtime and Java home lookups all fall back to
	 * values read from it.
	 */
	public static final TcServerConfigurationProperties TC_SERVER_CONFIGURATION_PROPERTIES = new TcServerConfigurationProperties();

	/**
	 * Gets the instance name from the option set.
	 * 
	 * @param optionSet the option set
	 * @return the instance name
	 * @throws {@link UsageException}
	 */
	protected String getInstanceName(OptionSet optionSet) throws UsageException {
		// Exactly one non-option argument is accepted, and it is taken as the instance name.
		List<?> args = optionSet.nonOptionArguments();
		int argsSize = args.size();
		if (argsSize < 1) {
			throw new UsageException("<instance-name> is required.");
		}
		if (argsSize > 1) {
			throw new UsageException(TOO_MANY_ARGUMENTS_MESSAGE);
		}
		// String.valueOf is needed because the list is untyped; it never returns null here.
		return String.valueOf(args.get(0));
	}
	
	/**
	 * The command-line option wins, then the "instances.directory" configuration property, and
	 * otherwise the result is null. An OptionException from valueOf means the option was given
	 * more than once.
	 */
	protected static File getInstanceDirectoryOption(OptionSet optionSet, OptionSpec<File> optionSpec) throws UsageException {
		try {
			File instanceDirectory = optionSet.valueOf(optionSpec);
			if (instanceDirectory != null) {
				return instanceDirectory;
			}
			String instanceDirectoryName = TC_SERVER_CONFIGURATION_PROPERTIES.getProperty("instances.directory");
			if (instanceDirectoryName == null) {
				// instanceDirectory is always null at this point.
				return instanceDirectory;
			} else {
				return new File(instanceDirectoryName);
			}
		} catch (OptionException exception) {
			throw new UsageException(getMultipleOptionsNotAllowedMessage(optionSpec.options()));
		}
	}

	/**
	 * When not run from the tc Server script, the command-line option and configuration property
	 * are ignored and the "templates.directory" system property is required. Otherwise the order
	 * is the option, then the configuration property, then null.
	 */
	protected static File getTemplatesDirectoryOption(OptionSet optionSet, OptionSpec<File> optionSpec) throws UsageException {
		if (!ScriptIdentityUtils.isTcServerScript()) {
			String templatesDirectory = System.getProperty("templates.directory");
			if (templatesDirectory == null) {
				throw new UsageException("templates.directory property is required");
			}
			return new File(templatesDirectory);
		}
		try {
			File templatesDirectory = optionSet.valueOf(optionSpec);
			if (templatesDirectory != null) {
				return templatesDirectory;
			}
			String templatesDirectoryName = TC_SERVER_CONFIGURATION_PROPERTIES.getProperty("templates.directory");
			if (templatesDirectoryName == null) {
				return templatesDirectory;
			} else {
				return new File(templatesDirectoryName);
			}
		} catch (OptionException exception) {
			throw new UsageException(getMultipleOptionsNotAllowedMessage(optionSpec.options()));
		}
	}

	/**
	 * Same order as getTemplatesDirectoryOption, but it uses the "runtimes.directory" system and
	 * configuration properties.
	 */
	protected static File getRuntimeDirectoryOption(OptionSet optionSet, OptionSpec<File> optionSpec) throws UsageException {
		if (!ScriptIdentityUtils.isTcServerScript()) {
			String runtimesDirectory = System.getProperty("runtimes.directory");
			if (runtimesDirectory == null) {
				throw new UsageException("runtimes.directory property is required");
			}
			return new File(runtimesDirectory);
		}
		try {
			File runtimeDirectory = optionSet.valueOf(optionSpec);
			if (runtimeDirectory != null) {
				return runtimeDirectory;
			}
			String runtimeDirectoryName = TC_SERVER_CONFIGURATION_PROPERTIES.getProperty("runtimes.directory");
			if (runtimeDirectoryName == null) {
				return runtimeDirectory;
			} else {
				return new File(runtimeDirectoryName);
			}
		} catch (OptionException exception) {
			throw new UsageException(getMultipleOptionsNotAllowedMessage(optionSpec.options()));
		}
	}

	/**
	 * "java.home" is read from the tc Server configuration properties, not from the system
	 * properties. The result is null when neither the option nor the property is set.
	 */
	protected static File getJavaHomeDirectoryOption(OptionSet optionSet, OptionSpec<File> optionSpec) throws UsageException {
		try {
			File javaHomeDirectory = optionSet.valueOf(optionSpec);
			if (javaHomeDirectory != null) {
				return javaHomeDirectory;
			}
			String javaHomeDirectoryName = TC_SERVER_CONFIGURATION_PROPERTIES.getProperty("java.home");
			if (javaHomeDirectoryName == null) {
				return javaHomeDirectory;
			} else {
				return new File(javaHomeDirectoryName);
			}
		} catch (OptionException exception) {
			throw new UsageException(getMultipleOptionsNotAllowedMessage(optionSpec.options()));
		}
	}

	/**
	 * Gets a file option from the option set.
	 * 
	 * @param optionSet the option set
	 * @param optionSpec the spec for the option
	 * @return the option
	 * @throws {@link UsageException}
	 */
	protected static File getFileOption(OptionSet optionSet, OptionSpec<File> optionSpec) throws UsageException {
		try {
			return optionSet.valueOf(optionSpec);
		} catch (OptionException exception) {
			throw new UsageException(getMultipleOptionsNotAllowedMessage(optionSpec.options()));
		}		
	}

	/**
	 * Gets a list of file options from the option set.
	 * 
	 * @param optionSet the option set
	 * @param optionSpec the spec for the option
	 * @return the list of options
	 * @throws {@link UsageException}
	 */
	protected static List<File> getFileOptions(OptionSet optionSet, OptionSpec<File> optionSpec) throws UsageException {
		try {
			// valuesOf allows repeated use, so any error here is reported with jopt-simple's own
			// message rather than the multiple-uses message.
			return optionSet.valuesOf(optionSpec);
		} catch (OptionException exception) {
			throw new UsageException(String.format(INVALID_USAGE_MESSAGE, exception.getMessage()));
		}
	}

	/**
	 * Gets a string option from the option set.
	 * 
	 * @param optionSet the option set
	 * @param optionSpec the spec for the option
	 * @return the option
	 * @throws {@link UsageException}
	 */
	protected static String getStringOption(OptionSet optionSet, OptionSpec<String> optionSpec) throws UsageException {
		try {
			return optionSet.valueOf(optionSpec);
		} catch (OptionException exception) {
			throw new UsageException(getMultipleOptionsNotAllowedMessage(optionSpec.options()));
		}
	}

	/**
	 * Gets a integer option from the option set.
	 * 
	 * @param optionSet the option set
	 * @param optionSpec the spec for the option
	 * @return the option
	 * @throws {@link UsageException}
	 */
	protected static Integer getIntegerOption(OptionSet optionSet, OptionSpec<Integer> optionSpec) throws UsageException {
		try {
			return optionSet.valueOf(optionSpec);
		} catch (OptionException exception) {
			// argument conversion failures get their own message
			if (exception.getClass().getName().equals("joptsimple.OptionArgumentConversionException")) {
				throw new UsageException(getInvalidArgumentToOptionsMessage(optionSpec.options()));
			}
			// Any other OptionException from valueOf is reported as multiple uses of the option.
			throw new UsageException(getMultipleOptionsNotAllowedMessage(optionSpec.options()));
		}
	}

	/**
	 * Gets a list of string options from the option set.
	 * 
	 * @param optionSet the option set
	 * @param optionSpec the spec for the option
	 * @return the list of options
	 * @throws {@link UsageException}
	 */
	protected static List<String> getStringOptions(OptionSet optionSet, OptionSpec<String> optionSpec) throws UsageException {
		try {
			return optionSet.valuesOf(optionSpec);
		} catch (OptionException exception) {
			throw new UsageException(String.format(INVALID_USAGE_MESSAGE, exception.getMessage()));
		}
	}

	/**
	 * Gets a void option (i.e. boolean flag) from the option set.
	 * 
	 * @param optionSet the option set
	 * @param optionSpec the spec for the option
	 * @return true if the flag is present, false if not
	 * @throws {@link UsageException}
	 */
	protected Boolean getVoidOption(OptionSet optionSet, OptionSpec<Void> optionSpec) throws UsageException {
		try {
			return optionSet.has(optionSpec);
		} catch (OptionException exception) {
			throw new UsageException(getMultipleOptionsNotAllowedMessage(optionSpec.options()));
		}
	}

	/**
	 * Gets the property option from the option set.
	 * 
	 * @param optionSet the option set
	 * @param propertyOptionSpec the spec for the option
	 * @return the property options as a properties object
	 */
	protected Properties getPropertyOptions(OptionSet optionSet, OptionSpec<KeyValuePair> propertyOptionSpec) {
		Properties properties = new Properties();
		// The result is empty when the option is absent. For a repeated key, the last value given
		// wins.
		if (optionSet.has(propertyOptionSpec)) {
			for (KeyValuePair entry : optionSet.valuesOf(propertyOptionSpec)) {
				properties.setProperty(entry.key, entry.value);
			}
		}
		return properties;
	}

	/**
	 * Gets the version option from the option set.
	 * 
	 * @param optionSet the option set
	 * @param optionSpec the spec for the option
	 * @return the option
	 * @throws {@link UsageException}
	 */
	protected Version getVersionOption(OptionSet optionSet, OptionSpec<String> optionSpec) throws UsageException {
		// An absent option yields null, not a default version.
		if (!optionSet.has(optionSpec)) {
			return null;
		}
		try {
			return VersionFactory.makeVersion(optionSet.valueOf(optionSpec));
		} catch (OptionException exception) {
			throw new UsageException(getMultipleOptionsNotAllowedMessage(optionSpec.options()));
		} catch (VersionException e) {
			// The VersionFactory message is passed to the user unchanged.
			throw new UsageException(e.getMessage());
		}
	}

	/**
	 * Gets a message for multiple options not being allowed for the specified
	 * names.
	 * 
	 * @param options list of option names
	 * @return an appropriate message
	 */
	public static String getMultipleOptionsNotAllowedMessage(List<String> options) {
		return getMessageWithOptionsNames(options, MULTIPLE_OPTIONS_NOT_ALLOWED_MESSAGE);
	}

	/**
	 * Gets a message for an invalid argument type being given to an option for
	 * the specified names.
	 * 
	 * @param options list of option names
	 * @return an appropriate message
	 */
	public static String getInvalidArgumentToOptionsMessage(List<String> options) {
		return getMessageWithOptionsNames(options, INVALID_ARGUMENT_TYPE_MESSAGE);
	}

	/**
	 * Single-character names get one dash and longer names get two, and at most two names are
	 * shown. For example, ["h", "help"] with the multiple-uses message gives "Multiple uses of -h
	 * or --help options not allowed". An empty list shows "unknown".
	 */
	private static String getMessageWithOptionsNames(List<String> options, String messageFormat) {
		if (options.size() == 0) {
			return String.format(messageFormat, "unknown");
		}

		// transform option names to a nicer form
		List<String> optionList = new ArrayList<String>();
		for (String option : options) {
			if (option.length() == 1) {
				optionList.add("-" + option);
			} else {
				optionList.add("--" + option);
			}
		}

		if (options.size() == 1) {
			return String.format(messageFormat, optionList.get(0));
		} else {
			// Option names after the second are left out of the message.
			return String.format(messageFormat, String.format("%s or %s", optionList.get(0), optionList.get(1)));
		}
	}
}
