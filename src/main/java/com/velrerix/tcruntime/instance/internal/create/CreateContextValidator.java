/*
 * Checks an AbstractCreateContext before an instance is created, running each check in a fixed
 * order and stopping at the first ValidationException. Only the instance name and target-directory
 * checks always run; the others run only when the context carries the matching value. The checks
 * share the injected Templates, StandardRuntimeManager and TemplateManager, and some of them
 * change that shared state. The version check sets the runtimes directory on the runtime manager.
 * The template check loads templates from the custom templates directory, which has already been
 * checked by the templates-directory step earlier in validate.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancePidReadFailedException;
import com.velrerix.tcruntime.instance.internal.instances.InstanceRunningFailedException;
import com.velrerix.tcruntime.instance.internal.instances.InstanceUtils;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeManagerException;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeNotFoundException;
import com.velrerix.tcruntime.instance.internal.runtimes.StandardRuntimeManager;
import com.velrerix.tcruntime.instance.internal.templates.TemplateManager;
import com.velrerix.tcruntime.instance.internal.templates.Templates;
import com.velrerix.tcruntime.instance.internal.util.StringUtils;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidationException;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidator;
import com.velrerix.tcruntime.instance.internal.validation.StandardDirectoryValidator;
import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

final class CreateContextValidator implements ContextValidator<AbstractCreateContext> {

	/**
	 * Uses CreateCommandExecutor's class name, so messages from this validator go to that logger
	 * and follow its level and handler settings.
	 */
	static final Logger logger = Logger.getLogger(CreateCommandExecutor.class.getName());

	private static final String INSTANCE_ALREADY_EXISTS_MESSAGE = "The instance '%s' already exists in directory '%s'. Specify --force to overwrite an existing instance.";
	private static final String INSTANCE_ALREADY_EXISTS_MESSAGE_AND_RUNNING = "The instance '%s' already exists in directory '%s' and is running. Can not use --force to overwrite.";
	/**
	 * Used only for PropertiesCreateContext, whose overwrite switch is a descriptor property
	 * rather than the --force option.
	 */
	private static final String PROPS_INSTANCE_ALREADY_EXISTS_MESSAGE = "The instance '%s' already exists in directory '%s'. Use the force property in the instance descriptor file to overwrite an existing instance.";
	private static final String INSTANCE_DIRECTORY_MESSAGE = "Instance directory '%s' does not exist";
	static final String INSTANCE_NAME_MESSAGE = "Instance name '%s' is not a valid name. "
			+ "Instance names should contain only alpha-numeric characters, an underscore(_), " + "or dash (-)."
			+ " It should not begin or end with a period(.) nor" + " begin with an underscore(_) or dash(-).";
	private static final String JAVA_HOME_MESSAGE = "JAVA_HOME directory '%s' does not exist.";
	private static final String LAYOUT_MESSAGE = "'%s' is not a valid layout. Valid layouts are: %s.";
	private static final String PATTERN_END_EXCLUSIONS = "(.*[\\.]$)";
	/**
	 * Not a complete pattern on its own: PATTERN_NO_SYMBOLS opens a character class and this
	 * string closes it. validateInstanceName joins the two into one class of whitespace,
	 * punctuation and regex meta characters, followed by .*.
	 */
	private static final String PATTERN_NO_META_CHARACTERS = "\\[\\\\\\^\\$\\|\\?\\*\\+\\(\\)\\]].*";
	private static final String PATTERN_NO_SYMBOLS = ".*[\\s\\!@#%&=~`<>:;/={},\"'";
	/**
	 * Matches a leading underscore, dash or period.
	 */
	private static final String PATTERN_START_EXCLUSIONS = "(^[_\\-\\.].*)";
	private static final String PROPERTIES_FILE_MESSAGE = "Properties file '%s' does not exist.";
	private static final String TEMPLATES_MESSAGE = "Template '%s' is not a valid template. Please select from the following:\r%n%s";
	/**
	 * The lookup is exact and case-sensitive, so "Separate" fails.
	 */
	private static final List<String> VALID_LAYOUTS = Arrays.asList("separate", "combined");

	private static final String SPECIAL_TEMPLATE_NAMING_NOT_AVAILABLE_MESSAGE = "Template names with '@' not supported with create command: %s";

	private final Templates templates;
	private final StandardRuntimeManager runtimeManager;
	private final DirectoryValidator directoryValidator;
	private final TemplateManager templateManager;

    /**
     * The directory validator is not passed in; it is always a new StandardDirectoryValidator.
     */
    CreateContextValidator(Templates templates, StandardRuntimeManager runtimeManager, TemplateManager templateManager) {
		this.templates = templates;
		this.runtimeManager = runtimeManager;
		directoryValidator = new StandardDirectoryValidator();
		this.templateManager = templateManager;
	}

	/**
	 * Returns the context's version when one was given, otherwise the runtime manager's latest
	 * version. Both runtime-manager exceptions become a ValidationException carrying the same
	 * message.
	 */
	private Version getVersion(AbstractCreateContext context) throws ValidationException {
		if (context.hasVersion()) {
			return context.getVersion();
		}
		try {
			return runtimeManager.getLatestVersion();
		} catch (RuntimeManagerException e) {
			throw new ValidationException(e.getMessage());
		} catch (RuntimeNotFoundException e) {
			throw new ValidationException(e.getMessage());
		}
	}

	@Override
	public void validate(AbstractCreateContext context) throws ValidationException {
		validateInstanceName(context);
		validateInstanceDirectory(context);
		validateTemplatesDirectory(context);
		validateJavaHome(context);
		validateLayout(context);
		validatePropertiesFiles(context);
		validateRuntimesDirectory(context);
		validateVersion(context);
		validateTemplates(context);
	}

	private void validateInstanceDirectory(AbstractCreateContext context) throws ValidationException {
		if (context.hasInstancesDirectory()) {
			File instanceDirectory = context.getInstancesDirectory();
			// getCanonicalPath is used only to build the message; if it throws, a resolve error
			// replaces the does-not-exist error.
			if (!instanceDirectory.exists()) {
				try {
					String message = String.format("Instances directory '%s' does not exist.",
							instanceDirectory.getCanonicalPath());
					throw new ValidationException(message);
				} catch (IOException e) {
					throw new ValidationException(String.format(
							"An IOException occurred while trying to resolve instances-directory %s. %s",
							instanceDirectory, e.getMessage()));
				}
			}
		}
		// For example, instances directory /opt/inst and name web1 give /opt/inst/web1; without an
		// instances directory, the default directory is used as the parent.
		File directoryForInstance = CreateUtils.getDirectoryForInstance(context);
		if (directoryForInstance.exists() && !context.getForce()) {
			try {
				String message;
				// The class names are compared exactly, so a subclass of PropertiesCreateContext
				// gets the --force wording.
				if (context.getClass().getName().equals(PropertiesCreateContext.class.getName())) {
					message = String.format(PROPS_INSTANCE_ALREADY_EXISTS_MESSAGE, context.getInstanceName(),
							directoryForInstance.getCanonicalFile());
				} else {
					message = String.format(INSTANCE_ALREADY_EXISTS_MESSAGE, context.getInstanceName(),
							directoryForInstance.getCanonicalFile());
				}
				throw new ValidationException(message);
			} catch (IOException e) {
				throw new ValidationException(
						String.format("An IOException occurred while trying to resolve instances-directory %s. %s",
								directoryForInstance, e.getMessage()));
			}
		}
		// With force, an existing instance may be overwritten only if it is not running. A failure
		// to read the pid keeps its own message, and a failure to tell whether the instance is
		// running gets fixed guidance text.
		if (directoryForInstance.exists() && context.getForce()) {
			try {
				if (InstanceUtils.isRunning(directoryForInstance)) {
					String message = String.format(INSTANCE_ALREADY_EXISTS_MESSAGE_AND_RUNNING,
							context.getInstanceName(), directoryForInstance.getCanonicalFile());
					throw new ValidationException(message);
				}
			} catch (InstancePidReadFailedException e) {
				throw new ValidationException(e.getMessage());
			} catch (InstanceRunningFailedException e) {
				throw new ValidationException("Unable to determine if instance is already running. This indicates that the instance may have been created by an older version of tc Server or the instance has unexpected configuration information. The instance needs to be manually deleted.");
			} catch (IOException e) {
				throw new ValidationException(
						String.format("An IOException occurred while trying to resolve instances-directory %s. %s",
								directoryForInstance, e.getMessage()));
			}
		}
	}

	/**
	 * Pattern.matches must match the whole name against one of three groups. "_web" hits the start
	 * group, "web." hits the end group, and "web 1" or "web@1" hit the symbol class. "web.1" and
	 * "web-1" pass because period and dash are not in the class. An empty name matches no group
	 * and passes.
	 */
	private void validateInstanceName(AbstractCreateContext context) throws ValidationException {
		if (Pattern.matches(PATTERN_START_EXCLUSIONS + "|" + PATTERN_END_EXCLUSIONS + "|(" + PATTERN_NO_SYMBOLS + PATTERN_NO_META_CHARACTERS + ")",
				context.getInstanceName())) {
			String message = String.format(INSTANCE_NAME_MESSAGE, context.getInstanceName());
			throw new ValidationException(message);
		}
	}

	/**
	 * Only existence is tested, so any existing path passes; the message shows the absolute path.
	 */
	private void validateJavaHome(AbstractCreateContext context) throws ValidationException {
		if (context.hasJavaHome()) {
			File javaHome = context.getJavaHome();
			if (!javaHome.exists()) {
				String message = String.format(JAVA_HOME_MESSAGE, javaHome.getAbsolutePath());
				throw new ValidationException(message);
			}
		}
	}

	private void validateLayout(AbstractCreateContext context) throws ValidationException {
		if (context.hasLayout() && !VALID_LAYOUTS.contains(context.getLayout())) {
			String message = String.format(LAYOUT_MESSAGE, context.getLayout(), VALID_LAYOUTS);
			throw new ValidationException(message);
		}
	}

	/**
	 * Files are checked in list order, and the first missing one aborts with its absolute path.
	 */
	private void validatePropertiesFiles(AbstractCreateContext context) throws ValidationException {
		if (context.hasPropertiesFiles()) {
			List<File> propertiesFiles = context.getPropertiesFiles();
			for (File propertiesFile : propertiesFiles) {
				if (!propertiesFile.exists()) {
					String message = String.format(PROPERTIES_FILE_MESSAGE, propertiesFile.getAbsolutePath());
					throw new ValidationException(message);
				}
			}
		}
	}

	/**
	 * The custom directory is registered with both templates and templateManager before any
	 * lookup, so its templates count as valid. Each template name is rejected if it contains '@';
	 * otherwise it is checked locally against the resolved version. Only if that fails is it
	 * checked remotely, and only when templateManager is initialized. When neither check succeeds,
	 * the error lists the valid templates for the version, each prefixed with " * ".
	 */
	private void validateTemplates(AbstractCreateContext context) throws ValidationException {
		if (context.hasTemplates()) {
			if (context.hasTemplatesDirectory()) {
				templates.addFromDirectory(context.getTemplatesDirectory());
				templateManager.setTemplatesDirectory(context.getTemplatesDirectory());
			}
			for (String template : context.getTemplates()) {
				if (template.contains("@")) {
					throw new ValidationException(String.format(SPECIAL_TEMPLATE_NAMING_NOT_AVAILABLE_MESSAGE, template));
				}
				// getVersion is called again for every template, so with no version given the
				// runtime manager is asked for its latest version on each call.
				if (!templates.isValidTemplate(template, getVersion(context))) {
					if (templateManager.isInitialized() && templateManager.isValidRemoteTemplate(template)) {
						logger.log(Level.FINE, String.format("Found template '%s' in remote repository", template));
					} else {
						String message = String.format(TEMPLATES_MESSAGE, template,
								StringUtils.makeList(templates.getValidTemplates(getVersion(context)), " * "));
						throw new ValidationException(message);
					}
				}
			}
		}
	}

	/**
	 * The runtimes directory is set before validateVersion so the version is looked up in that
	 * directory. A not-found error is logged at FINE with its stack trace and then rethrown with
	 * its message.
	 */
	private void validateVersion(AbstractCreateContext context) throws ValidationException {
		if (context.hasVersion()) {
			if (context.hasRuntimesDirectory()) {
				try {
					runtimeManager.setRuntimesDirectory(context.getRuntimesDirectory());
				} catch (RuntimeManagerException e) {
					throw new ValidationException(e.getMessage());
				}
			}
			Version version = context.getVersion();
			try {
				runtimeManager.validateVersion(version);
			} catch (RuntimeNotFoundException e) {
				logger.log(Level.FINE, e.getMessage(), e);
				throw new ValidationException(e.getMessage());
			}
		}
	}

	private void validateTemplatesDirectory(AbstractCreateContext context) throws ValidationException {
		if (context.hasTemplatesDirectory()) {
			try {
				directoryValidator.validateDirectory(context.getTemplatesDirectory());
			} catch (DirectoryValidationException e) {
				// The prefix makes the validator's message read as being about the templates
				// directory.
				throw new ValidationException(String.format("Templates %s", e.getMessage()));
			}
		}
	}

	private void validateRuntimesDirectory(AbstractCreateContext context) throws ValidationException {
		if (context.hasRuntimesDirectory()) {
			try {
				directoryValidator.validateDirectory(context.getRuntimesDirectory());
			} catch (DirectoryValidationException e) {
				// The prefix makes the validator's message read as being about the runtimes
				// directory.
				throw new ValidationException(String.format("Runtimes %s", e.getMessage()));
			}
		}
	}

}
