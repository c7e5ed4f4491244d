/*
 * Base class for commands that build an instance directory from templates. It gives subclasses
 * helpers that each wrap one collaborator. Some gather properties: user-supplied ones, defaults
 * for the environment, and defaults for templates. Others apply the templates, apply the
 * environment or set file permissions. The Templates collection is loaded once, from the templates
 * directory, when the executor is built. Each apply helper builds a fresh placeholder origin
 * applier from the default properties it is given. Failures from collaborators are rethrown as
 * CommandExecutionFailedException carrying only the original message. Subclasses decide the order
 * of these steps in execute.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.create.environment.EnvironmentApplicationFailedException;
import com.velrerix.tcruntime.instance.internal.create.environment.EnvironmentApplicator;
import com.velrerix.tcruntime.instance.internal.properties.PropertiesUtils;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplierFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.FilePermissionsChanger;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * T is the command context type; it supplies the properties file and the explicit properties that
 * getUserProvidedProperties reads.
 */
public abstract class AbstractTemplateCommandExecutor<T extends AbstractTemplateContext> implements CommandExecutor<T> {

    /**
     * Name of the template that applyTemplates looks up on every call and passes to the applicator
     * as a separate argument, beside the list of templates to apply.
     */
    private static final String DEFAULT_CONNECTOR_TEMPLATE = "bio";

    protected final TemplateApplicator templateApplicator;

    protected final Templates templates;

    protected final EnvironmentApplicator environmentApplicator;

    protected final FilePermissionsChanger filePermissionsChanger;

    protected final PropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory;

    public AbstractTemplateCommandExecutor(TemplatesFactory templatesFactory, TemplateApplicator templateApplicator,
        EnvironmentApplicator environmentApplicator,
        PropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory,
        FilePermissionsChanger filePermissionsChanger) {
        // Templates are resolved here, at construction, so the templates directory must be
        // reachable when the executor is created, not only when execute runs.
        this.templates = templatesFactory.create(DirectoryUtils.getTemplatesDirectory());
        this.templateApplicator = templateApplicator;
        this.environmentApplicator = environmentApplicator;
        this.propertyPlaceholderOriginApplierFactory = propertyPlaceholderOriginApplierFactory;
        this.filePermissionsChanger = filePermissionsChanger;
    }

    /**
     * Note that the applicator takes vmProperties second, ahead of the template list, unlike this
     * method's own parameter order.
     */
    protected void applyEnvironment(File outputDir, List<Template> templatesToApply, Properties defaultProperties,
        Properties userProvidedProperties, VmProperties vmProperties, boolean interactive)
        throws CommandExecutionFailedException {
        try {
            this.environmentApplicator.applyEnvironment(outputDir, vmProperties, templatesToApply, defaultProperties,
                userProvidedProperties,
                this.propertyPlaceholderOriginApplierFactory.createPropertyPlaceholderOriginApplier(defaultProperties),
                interactive);
        } catch (EnvironmentApplicationFailedException eafe) {
            // Only the message of the environment failure is kept; the exception itself is not
            // attached as a cause.
            throw new CommandExecutionFailedException(eafe.getMessage());
        }
    }

    protected void applyTemplates(File outputDir, List<Template> templatesToApply, Properties defaultProperties,
        List<Properties> propertiesList, boolean interactive) throws CommandExecutionFailedException {
        // The defaults always go first and the caller's lists follow in their given order; for
        // example, defaults plus [user] gives [defaults, user].
        List<Properties> fullPropertiesList = new ArrayList<Properties>();
        fullPropertiesList.add(defaultProperties);
        fullPropertiesList.addAll(propertiesList);

        try {
            this.templateApplicator.applyTemplates(templatesToApply, this.templates.getTemplate(DEFAULT_CONNECTOR_TEMPLATE),
                outputDir, fullPropertiesList,
                this.propertyPlaceholderOriginApplierFactory.createPropertyPlaceholderOriginApplier(defaultProperties),
                interactive);
        } catch (TemplateApplicationFailedException tafe) {
            throw new CommandExecutionFailedException(tafe.getMessage());
        }
    }

    /**
     * The properties file is loaded first, then context.getProperties() is laid over it, so an
     * explicit value wins for a shared key: file port=8080 with context port=9090 yields 9090.
     */
    protected final Properties getUserProvidedProperties(T context) throws CommandExecutionFailedException {
        try {
            Properties properties = PropertiesUtils.loadProperties(context.getPropertiesFile());
            properties.putAll(context.getProperties());
            return properties;
        } catch (IOException ioe) {
            throw new CommandExecutionFailedException(ioe.getMessage());
        }
    }

    /**
     * Environment defaults refer to the base and home directories through shell variables, using
     * the syntax of the OS this runs on: %CATALINA_BASE% on Windows and $CATALINA_BASE elsewhere.
     */
    protected final Properties getDefaultEnvironmentProperties(VmProperties vmProperties) {
        Properties properties = PropertiesUtils.getDefaultProperties(vmProperties.getArch(), vmProperties.getName());

        if (OsFamily.current() == OsFamily.WINDOWS) {
            properties.put("catalina.base", "%CATALINA_BASE%");
            properties.put("catalina.home", "%CATALINA_HOME%");
        } else {
            properties.put("catalina.base", "$CATALINA_BASE");
            properties.put("catalina.home", "$CATALINA_HOME");
        }

        return properties;
    }

    /**
     * Template defaults map catalina.base and catalina.home to their own placeholders; a value
     * equal to ${name} is returned unchanged by the catalina.properties updating resolver, so
     * these two are never written there.
     */
    protected final Properties getDefaultTemplateProperties(VmProperties vmProperties) {
        Properties properties = PropertiesUtils.getDefaultProperties(vmProperties.getArch(), vmProperties.getName());
        properties.put("catalina.base", "${catalina.base}");
        properties.put("catalina.home", "${catalina.home}");
        return properties;
    }

    /**
     * Permissions are applied to the whole output directory in one call to the changer.
     */
    protected void changeFilePermissions(File outputDir) {
        this.filePermissionsChanger.setPermissions(outputDir);
    }

    public abstract void execute(T context) throws CommandExecutionFailedException;

}
