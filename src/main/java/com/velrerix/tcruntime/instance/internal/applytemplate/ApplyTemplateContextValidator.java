/*
 * Checks an apply-template context before execution, in a fixed order that stops at the first
 * failure: the instances directory, the named instance, each properties file, the optional
 * templates directory, then the first template. Each failure is a ValidationException whose
 * message names the path or template at fault. Validating a templates directory also adds its
 * templates to the shared Templates, so they count as local templates in the final check and stay
 * added afterwards.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstanceUtils;
import com.velrerix.tcruntime.instance.internal.templates.TemplateManager;
import com.velrerix.tcruntime.instance.internal.templates.Templates;
import com.velrerix.tcruntime.instance.internal.util.StringUtils;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidationException;
import com.velrerix.tcruntime.instance.internal.validation.StandardDirectoryValidator;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionUtils;

import java.io.File;

/**
 * Checks that the instance exists, that the given files and directories exist, and that the first
 * template exists for the instance's version (locally or in the template repository).
 */
final class ApplyTemplateContextValidator implements ContextValidator<ApplyTemplateContext> {

    private static final String INSTANCE_MESSAGE = "Instance '%s' does not exist in '%s'.";
    private static final String PROPERTIES_FILE_MESSAGE = "Properties file '%s' does not exist.";
    private static final String TEMPLATES_MESSAGE = "Template '%s' is not a valid template. Please select from the following:\r%n%s";

    /**
     * Used when the context names no instances directory.
     */
    private final File defaultInstanceDirectory;
    /**
     * Shared catalogue of local templates; validate may add to it.
     */
    private final Templates templates;
    private final TemplateManager templateManager;

    ApplyTemplateContextValidator(File defaultInstanceDirectory, Templates templates, TemplateManager templateManager) {
        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.templates = templates;
        this.templateManager = templateManager;
    }

    @Override
    public void validate(ApplyTemplateContext context) throws ValidationException {
        // A directory from the context overrides the default, and whichever is chosen must exist
        // as a directory.
        File instancesDirectory = context.hasInstancesDirectory() ? context.getInstancesDirectory() : defaultInstanceDirectory;
        if (!instancesDirectory.isDirectory()) {
            throw new ValidationException(String.format(AbstractInstanceContextValidator.INSTANCE_DIRECTORY_MESSAGE, instancesDirectory));
        }
        // The instance is the child of the instances directory with the instance's name;
        // InstanceUtils decides what counts as an instance.
        File instanceDirectory = new File(instancesDirectory, context.getInstanceName());
        if (!InstanceUtils.isInstance(instanceDirectory)) {
            throw new ValidationException(String.format(INSTANCE_MESSAGE, context.getInstanceName(), instancesDirectory));
        }
        // Every properties file must be a regular file; the first one that is not fails, with its
        // absolute path in the message.
        if (context.hasPropertiesFiles()) {
            for (File propertiesFile : context.getPropertiesFiles()) {
                if (!propertiesFile.isFile()) {
                    throw new ValidationException(String.format(PROPERTIES_FILE_MESSAGE, propertiesFile.getAbsolutePath()));
                }
            }
        }
        if (context.hasTemplatesDirectory()) {
            try {
                // The directory is checked before its templates are added, and the validator's
                // message gets the prefix "Templates ".
                new StandardDirectoryValidator().validateDirectory(context.getTemplatesDirectory());
            } catch (DirectoryValidationException e) {
                throw new ValidationException(String.format("Templates %s", e.getMessage()));
            }
            // Adding them here lets the check below accept a template found only in this
            // directory.
            templates.addFromDirectory(context.getTemplatesDirectory());
        }
        // The executor applies only the first template; the others are only downloaded.
        String template = context.getTemplates().get(0);
        // Whether a template is valid depends on the instance's version, read from the instance
        // directory.
        Version version = VersionUtils.getVersion(instanceDirectory);
        // A local template valid for this version passes; otherwise the remote repository is
        // asked, but only once the manager is initialized, so an uninitialized manager allows
        // local templates only.
        if (!templates.isValidTemplate(template, version)
                && !(templateManager.isInitialized() && templateManager.isValidRemoteTemplate(template))) {
            // The message lists the local templates valid for this version, each passed to
            // makeList with a " * " marker.
            throw new ValidationException(String.format(TEMPLATES_MESSAGE, template,
                    StringUtils.makeList(templates.getValidTemplates(version), " * ")));
        }
    }
}
