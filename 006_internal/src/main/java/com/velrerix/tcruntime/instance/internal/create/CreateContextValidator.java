/*
 * Checks a create request before anything is written to disk, and throws a ValidationException
 * with a user-facing message at the first problem found. validate runs the checks in a fixed
 * order. Two of the checks also register the runtimes and templates directories into the shared
 * Versions and Templates objects, which later checks read. Its default-version rule matches
 * CreateCommandExecutor's rule, so both pick the same runtime when no version is given.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.templates.Templates;
import com.velrerix.tcruntime.instance.internal.util.StringUtils;
import com.velrerix.tcruntime.instance.internal.versions.Versions;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

final class CreateContextValidator implements ContextValidator<AbstractCreateContext> {

    private static final String INSTANCE_ALREADY_EXISTS_MESSAGE = "The instance '%s' already exists in directory '%s'. Specify --force to overwrite an existing instance.";
    private static final String INSTANCE_DIRECTORY_MESSAGE = "Instance directory '%s' does not exist";
    static final String INSTANCE_NAME_MESSAGE = "Instance name '%s' is not a valid name. Instance names should contain only alpha-numeric characters, an underscore(_), or dash (-). It should not begin or end with a period(.) nor begin with an underscore(_) or dash(-).";
    private static final String JAVA_HOME_MESSAGE = "JAVA_HOME directory '%s' does not exist";
    private static final String LAYOUT_MESSAGE = "'%s' is not a valid layout. Valid layouts are: %s.";
    /**
     * This matches names that end in a period.
     */
    private static final String PATTERN_END_EXCLUSIONS = "(.*[\\.]$)";
    /**
     * This and PATTERN_NO_SYMBOLS are not complete patterns on their own. Only their concatenation
     * closes the character class, giving .*[whitespace, listed symbols and regex metacharacters].*
     * to match any name that contains one of those characters.
     */
    private static final String PATTERN_NO_META_CHARACTERS = "\\[\\\\\\^\\$\\|\\?\\*\\+\\(\\)\\]].*";
    private static final String PATTERN_NO_SYMBOLS = ".*[\\s\\!@#%&=~`<>:;/={},\"'";
    /**
     * This matches names that start with an underscore, a dash or a period.
     */
    private static final String PATTERN_START_EXCLUSIONS = "(^[_\\-\\.].*)";
    private static final String PROPERTIES_FILE_MESSAGE = "Properties file '%s' does not exist";
    private static final String TEMPLATES_MESSAGE = "Template '%s' is not a valid template. Please select from the following:\r\n%s";
    /**
     * List.contains needs an exact, case-sensitive match, so "Combined" is rejected.
     */
    private static final List<String> VALID_LAYOUTS = Arrays.asList("separate", "combined");
    private static final String VERSION_MESSAGE = "Version '%s' is not a valid version. Please select from the following: %s.";

    private final Templates templates;
    private final Versions versions;

    CreateContextValidator(Templates templates, Versions versions) {
        this.templates = templates;
        this.versions = versions;
    }

    /**
     * This mirrors CreateCommandExecutor.getVersion so that templates are checked against the same
     * default version that creation will use.
     */
    private final String getVersion(AbstractCreateContext context) {
        if (context.hasVersion()) {
            return context.getVersion();
        } else {
            String version = versions.getLatestMajorVersion(CreateCommandExecutor.PREFERRED_MAJOR_VERSION);
            if (version == null) {
                // Use latest version instead of major
                return versions.getLatestVersion();
            } else {
                return version;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(AbstractCreateContext context) throws ValidationException {
        validateInstanceName(context);
        validateInstanceDirectory(context);
        validateJavaHome(context);
        validateLayout(context);
        validatePropertiesFiles(context);
        // validateVersion runs before validateTemplates, so a runtimes directory given with an
        // explicit version is registered before template checks look up versions.
        validateVersion(context);
        validateTemplates(context);
        validateTemplatesDirectory(context);
    }

    private void validateInstanceDirectory(AbstractCreateContext context) throws ValidationException {
        if (context.hasInstanceDirectory()) {
            File instanceDirectory = context.getInstanceDirectory();
            if (!instanceDirectory.exists()) {
                String message = String.format(INSTANCE_DIRECTORY_MESSAGE, instanceDirectory.getAbsolutePath());
                throw new ValidationException(message);
            }
        }

        // An existing target directory is allowed only with force. The executor then deletes it
        // before creating the new one.
        File directoryForInstance = CreateUtils.getDirectoryForInstance(context);
        if (directoryForInstance.exists() && !context.getForce()) {
            String message = String.format(INSTANCE_ALREADY_EXISTS_MESSAGE, context.getInstanceName(), directoryForInstance.getAbsoluteFile());
            throw new ValidationException(message);
        }
    }

    private void validateInstanceName(AbstractCreateContext context) throws ValidationException {
        // Pattern.matches must match the whole name, and each alternative reaches the end through
        // .*. So "my-app" passes, "app." hits the end exclusion, "_app" hits the start exclusion,
        // and "my app" hits the whitespace in the symbol class.
        final String PATTERN_TO_VALIDATE = PATTERN_START_EXCLUSIONS + "|" + PATTERN_END_EXCLUSIONS + "|" + PATTERN_NO_SYMBOLS + PATTERN_NO_META_CHARACTERS;
        if (Pattern.matches(PATTERN_TO_VALIDATE, context.getInstanceName())) {
            String message = String.format(INSTANCE_NAME_MESSAGE, context.getInstanceName());
            throw new ValidationException(message);
        }
    }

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
        // A context without a layout passes here, and the executor then uses the separate layout.
        if (context.hasLayout() && !VALID_LAYOUTS.contains(context.getLayout())) {
            String message = String.format(LAYOUT_MESSAGE, context.getLayout(), VALID_LAYOUTS);
            throw new ValidationException(message);
        }
    }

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

    private void validateTemplates(AbstractCreateContext context) throws ValidationException {
        if (context.hasTemplates()) {
            if (context.hasTemplatesDirectory()) {
                // Templates from this directory are added to the shared Templates object before
                // the lookup, so user templates count as valid.
                templates.addFromDirectory(context.getTemplatesDirectory());
            }
            for (String template : context.getTemplates()) {
                // The version is resolved for each template. On failure the message lists the
                // templates valid for that version, each as a " * " item.
                if (!templates.isValidTemplate(template, getVersion(context))) {
                    String message = String.format(TEMPLATES_MESSAGE, template, StringUtils.makeList(templates.getValidTemplates(getVersion(context)), " * "));
                    throw new ValidationException(message);
                }
            }
        }
    }

    private void validateVersion(AbstractCreateContext context) throws ValidationException {
        // With no explicit version nothing is checked here, and the default version is chosen
        // later.
        if (context.hasVersion()) {
            if (context.hasRuntimesDirectory()) {
                versions.addFromDirectory(context.getRuntimesDirectory());
            }
            String version = context.getVersion();
            if (!versions.isValidVersion(version)) {
                String message = String.format(VERSION_MESSAGE, version, versions.getValidVersions());
                throw new ValidationException(message);
            }
        }
    }

    private void validateTemplatesDirectory(AbstractCreateContext context) throws ValidationException {
        if (context.hasTemplatesDirectory()) {
            File templatesDirectory = context.getTemplatesDirectory();
            // The directory must be readable and must actually be a directory. This check runs
            // after validateTemplates has already read templates from it.
            if (!templatesDirectory.canRead() || !templatesDirectory.isDirectory()) {
                throw new ValidationException(context.getTemplatesDirectory() + " is not readable.");
            }
        }
    }

}
