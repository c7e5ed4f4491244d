/*
 * Base for command executors that build an instance directory from templates. The constructor
 * loads the template collection once from the templates directory. Subclasses implement execute
 * with the protected helpers. getUserProvidedProperties merges the context's properties. The two
 * getDefault...Properties methods build defaults that differ only in how catalina.base and
 * catalina.home are written. applyTemplates and applyEnvironment pass these to the injected
 * applicators, and changeFilePermissions hands the output directory to the permissions changer.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentApplicationFailedException;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentApplicator;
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

public abstract class AbstractTemplateCommandExecutor<T extends AbstractTemplateContext> implements CommandExecutor<T> {

    /**
     * Connector template name used by every applyTemplates call. Templates.getTemplate looks it up
     * among common templates only, so no Tomcat-specific variant is ever chosen, and a missing one
     * gives null.
     */
    private static final String DEFAULT_CONNECTOR_TEMPLATE = "nio";

    protected final TemplateApplicator templateApplicator;

    protected final Templates templates;

    protected final EnvironmentApplicator environmentApplicator;

    protected final FilePermissionsChanger filePermissionsChanger;

    protected final PropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory;

    public AbstractTemplateCommandExecutor(TemplatesFactory templatesFactory,
            TemplateApplicator templateApplicator,
            EnvironmentApplicator environmentApplicator,
            PropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory,
            FilePermissionsChanger filePermissionsChanger) {
        // Created once per executor from the templates directory and shared by every execute call.
        this.templates = templatesFactory.create(DirectoryUtils.getTemplatesDirectory());
        this.templateApplicator = templateApplicator;
        this.environmentApplicator = environmentApplicator;
        this.propertyPlaceholderOriginApplierFactory = propertyPlaceholderOriginApplierFactory;
        this.filePermissionsChanger = filePermissionsChanger;
    }

    protected void applyEnvironment(File outputDir, List<Template> templatesToApply, Properties defaultProperties,
            Properties userProvidedProperties, VmProperties vmProperties, boolean interactive)
            throws CommandExecutionFailedException {
        try {
            this.environmentApplicator.applyEnvironment(outputDir, vmProperties, templatesToApply,
                    defaultProperties, userProvidedProperties,
                    this.propertyPlaceholderOriginApplierFactory.createPropertyPlaceholderOriginApplier(
                            defaultProperties), interactive);
        }
        catch (EnvironmentApplicationFailedException eafe) {
            // Only the exception message is carried into the command failure, as in applyTemplates
            // below.
            throw new CommandExecutionFailedException(eafe.getMessage());
        }
    }

    protected void applyTemplates(
            File outputDir, List<Template> templatesToApply, Properties defaultProperties,
            List<Properties> propertiesList, boolean interactive) throws CommandExecutionFailedException {
        // The defaults always go first, followed by the caller's list in its own order; for
        // example, defaults plus [user] gives [defaults, user].
        List<Properties> fullPropertiesList = new ArrayList<Properties>();
        fullPropertiesList.add(defaultProperties);
        fullPropertiesList.addAll(propertiesList);
        try {
            // The origin applier is built from the default properties alone, as in
            // applyEnvironment.
            this.templateApplicator.applyTemplates(
                    templatesToApply,
                    this.templates.getTemplate(DEFAULT_CONNECTOR_TEMPLATE),
                    outputDir,
                    fullPropertiesList,
                    this.propertyPlaceholderOriginApplierFactory.createPropertyPlaceholderOriginApplier(defaultProperties),
                    interactive);
        }
        catch (TemplateApplicationFailedException tafe) {
            throw new CommandExecutionFailedException(tafe.getMessage());
        }
    }

    /**
     * Files are loaded in the order the context returns them and merged with putAll, so a key in a
     * later file replaces the same key from an earlier file. Inline properties are merged last and
     * win over every file: a file with port=8080 and an inline port=9090 give 9090. With neither
     * source the result is empty, and an IOException while loading becomes a
     * CommandExecutionFailedException.
     */
    protected final Properties getUserProvidedProperties(T context) throws CommandExecutionFailedException {
        try {
            Properties properties = new Properties();

            if (context.hasPropertiesFiles()) {
                for (File propertiesFile : context.getPropertiesFiles()) {
                    properties.putAll(PropertiesUtils.loadProperties(propertiesFile));
                }
            }
            if (context.hasProperties()) {
                properties.putAll(context.getProperties());
            }
            return properties;
        }
        catch (IOException ioe) {
            throw new CommandExecutionFailedException(ioe.getMessage());
        }
    }

    protected final Properties getDefaultEnvironmentProperties(VmProperties vmProperties) {
        // The catalina entries set below replace any values these defaults hold for the same keys;
        // on Windows, catalina.base becomes %CATALINA_BASE%.
        Properties properties = PropertiesUtils.getDefaultProperties(vmProperties.getArch(), vmProperties.getName());
        // Add the catalina properties as platform specific environment variable references, so that they are
        // resolved by the platform the instance runs on rather than here. This assumes the platform this runs on
        // is the target platform.
        if (OsFamily.current() == OsFamily.WINDOWS) {
            properties.put("catalina.base", "%CATALINA_BASE%");
            properties.put("catalina.home", "%CATALINA_HOME%");
        }
        else {
            properties.put("catalina.base", "$CATALINA_BASE");
            properties.put("catalina.home", "$CATALINA_HOME");
        }
        return properties;
    }

    protected final Properties getDefaultTemplateProperties(VmProperties vmProperties) {
        // Same defaults as getDefaultEnvironmentProperties except for the catalina keys, which
        // hold literal ${...} placeholders on every OS.
        Properties properties = PropertiesUtils.getDefaultProperties(vmProperties.getArch(), vmProperties.getName());
        // Ensure the catalina properties are available but unresolved for the next round of template
        // application - this is the same for Windows and *nix
        properties.put("catalina.base", "${catalina.base}");
        properties.put("catalina.home", "${catalina.home}");
        return properties;
    }
    /**
     * Which permissions are set is decided by the injected changer.
     */
    protected void changeFilePermissions(File outputDir) {
        this.filePermissionsChanger.setPermissions(outputDir);
    }

    /**
     * Each subclass picks the context-specific steps and the File it returns, combining the
     * helpers above.
     */
    @Override
    public abstract File execute(T context) throws CommandExecutionFailedException;

}
