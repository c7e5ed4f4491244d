/*
 * Creates a server instance directory from a chosen runtime version, layout and list of templates,
 * then reports what was created. execute is the only entry point. It clears the target directory
 * and registers any extra runtimes and templates. It then probes the JVM, checks that the JVM
 * suits the runtime version, picks the layout and the ordered template list, and writes the layout
 * marker. After that it applies the environment and the templates, pins the version, writes the
 * instance marker and fixes permissions. The versions and templates collections are shared state,
 * and every later version and template lookup depends on them. If any step fails with a
 * CommandExecutionFailedException, the half-built directory is deleted before the error is
 * rethrown.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.connector.ConnectorDisplayer;
import com.velrerix.tcruntime.instance.internal.connector.ConnectorFactory;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentApplicator;
import com.velrerix.tcruntime.instance.internal.instances.InstanceUtils;
import com.velrerix.tcruntime.instance.internal.layout.Layout;
import com.velrerix.tcruntime.instance.internal.layout.LayoutUtils;
import com.velrerix.tcruntime.instance.internal.properties.PropertyDisplayer;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplierFactory;
import com.velrerix.tcruntime.instance.internal.properties.UsedProperties;
import com.velrerix.tcruntime.instance.internal.templates.AbstractTemplateCommandExecutor;
import com.velrerix.tcruntime.instance.internal.templates.Template;
import com.velrerix.tcruntime.instance.internal.templates.TemplateApplicator;
import com.velrerix.tcruntime.instance.internal.templates.TemplatesFactory;
import com.velrerix.tcruntime.instance.internal.templates.VmProperties;
import com.velrerix.tcruntime.instance.internal.templates.VmPropertiesFactory;
import com.velrerix.tcruntime.instance.internal.util.FilePermissionsChanger;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.versions.VersionPinner;
import com.velrerix.tcruntime.instance.internal.versions.Versions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

final class CreateCommandExecutor extends AbstractTemplateCommandExecutor<AbstractCreateContext> {

    /**
     * This is the major version used when the context names no version. CreateContextValidator
     * reads the same constant, so validation and creation fall back to the same default.
     */
    public static final String PREFERRED_MAJOR_VERSION = "8";

    private final VersionPinner versionPinner;
    private final IndentingPrintStream out;
    private final ConnectorDisplayer connectorDisplayer;
    private final PropertyDisplayer propertyDisplayer;
    /**
     * This may be null; execute checks it before listing unused properties.
     */
    private final UsedProperties usedProperties;
    private final ConnectorFactory connectorFactory;
    private final VmPropertiesFactory vmPropertiesFactory;
    private final Versions versions;

    CreateCommandExecutor(IndentingPrintStream out, FilePermissionsChanger filePermissionsChanger, VersionPinner versionPinner, TemplatesFactory templatesFactory, TemplateApplicator templateApplicator, EnvironmentApplicator environmentApplicator, PropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory, ConnectorDisplayer connectorDisplayer, PropertyDisplayer propertyDisplayer, ConnectorFactory connectorFactory, VmPropertiesFactory vmPropertiesFactory, Versions versions, UsedProperties usedProperties) {
        super(templatesFactory, templateApplicator, environmentApplicator, propertyPlaceholderOriginApplierFactory, filePermissionsChanger);

        this.out = out;
        this.versionPinner = versionPinner;
        this.connectorDisplayer = connectorDisplayer;
        this.propertyDisplayer = propertyDisplayer;
        this.usedProperties = usedProperties;
        this.connectorFactory = connectorFactory;
        this.vmPropertiesFactory = vmPropertiesFactory;
        this.versions = versions;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File execute(AbstractCreateContext context) throws CommandExecutionFailedException {
        out.println(String.format("Creating instance '%s' ...", context.getInstanceName()));
        out.indent();

        // The target directory is wiped first so that a forced re-create starts from an empty
        // tree. The validator has already rejected an existing directory unless force was set.
        File outputDir = CreateUtils.getDirectoryForInstance(context);
        try {
            FileUtils.deepDelete(outputDir);
        } catch (IOException ioe) {
            throw new CommandExecutionFailedException(ioe.getMessage());
        }

        // Extra runtimes and templates are registered before any lookup below, because getVersion,
        // getTemplatesToApply and getVersionWithPath all read these same collections.
        if (context.hasRuntimesDirectory()) {
            versions.addFromDirectory(context.getRuntimesDirectory());
        }
        if (context.hasTemplatesDirectory()) {
            templates.addFromDirectory(context.getTemplatesDirectory());
        }
        try {
            VmProperties vmProperties;

            // Any RuntimeException from probing the JVM is turned into a
            // CommandExecutionFailedException, so the catch at the end still removes the
            // directory.
            try {
                vmProperties = vmPropertiesFactory.create(context.getJavaHome());
                
            } catch (RuntimeException e) {
                throw new CommandExecutionFailedException("Unable to detect JVM Properties. Please verify compatible version of JVM is being used");
            }

            // This fails before anything is written if the resolved version's major number needs a
            // newer Java than the probed JVM reports.
            TomcatVersionCompatibilityChecker.check(vmProperties.getHome(), getVersion(context));

            Layout layout = getLayout(context);

            List<Template> templatesToApply = getTemplatesToApply(context, layout);

            Properties defaultProperties = getDefaultTemplateProperties(vmProperties);

            Properties userProvidedProperties = getUserProvidedProperties(context);

            // The layout marker is written into outputDir before the environment or any template
            // is applied.
            LayoutUtils.createLayoutIdentifier(outputDir, layout);

            // The environment is applied before the templates. applyTemplates takes a list, so the
            // single set of user properties is wrapped in a one-element list.
            applyEnvironment(outputDir, templatesToApply, getDefaultEnvironmentProperties(vmProperties), userProvidedProperties, vmProperties, context.getInteractive());
            applyTemplates(outputDir, templatesToApply, defaultProperties, Arrays.asList(userProvidedProperties), context.getInteractive());

            // This pins the bare version string, or, when a runtimes directory was given, the path
            // of that version's root.
            versionPinner.pin(context.getInstanceName(), outputDir, getVersionWithPath(context));

            // The instance marker is written only after the templates and the pin have succeeded.
            InstanceUtils.createInstanceIdentifier(outputDir);

            out.println("Setting permissions");
            changeFilePermissions(outputDir);

            out.outdent();

            out.println("Instance created");

            // The property summary is shown only for interactive runs. The unused-property report
            // and the connector list are shown in every successful run.
            if(context.getInteractive()){
                propertyDisplayer.display();
            }
            if(usedProperties != null){
                usedProperties.displayUnusedProperties(out, userProvidedProperties);
            }
            connectorDisplayer.display(connectorFactory.getConnectors(outputDir));

            return outputDir;
        } catch (CommandExecutionFailedException cefe) {
            try {
                FileUtils.deepDelete(outputDir);
            } catch (IOException ioe) {
                // We tried
            }
            throw cefe;
        }
    }

    /**
     * With no layout in the context, the separate layout is used. The chosen layout is printed
     * each time this is called.
     */
    private final Layout getLayout(AbstractCreateContext context) {
        final Layout layout;

        if (context.hasLayout()) {
            layout = Layout.parse(context.getLayout());
        } else {
            layout = Layout.SEPARATE;
        }

        out.println(String.format("Using %s layout", layout.toString()));

        return layout;
    }

    /**
     * An explicit version is returned unchanged. Otherwise the latest version with major 8 is
     * used, and if Versions knows none, getLatestMajorVersion returns null and the overall latest
     * version is used instead.
     */
    private final String getVersion(AbstractCreateContext context) {
        if (context.hasVersion()) {
            return context.getVersion();
        } else {
            String version = versions.getLatestMajorVersion(PREFERRED_MAJOR_VERSION);
            if (version == null) {
                // Use latest version instead of major
                return versions.getLatestVersion();
            } else {
                return version;
            }
        }
    }

    /**
     * With a runtimes directory the pinned value is the path of the version's root, e.g.
     * /opt/rt/tomcat-8.0.30 or /opt/rt/x-tomcat-8.0.30.
     */
    private final String getVersionWithPath(AbstractCreateContext context) {
        String version = getVersion(context);
        return getVersionWithCustomRuntimeDirectory(context, version);
    }

    /**
     * Without a runtimes directory the version string itself, e.g. 8.0.30, is returned unchanged.
     */
    private String getVersionWithCustomRuntimeDirectory(AbstractCreateContext context, String version) {
        if (context.hasRuntimesDirectory()) {
            return versions.getVersionRoot(version).getPath();
        }
        return version;
    }

    /**
     * The order is the runtime template (combined layout only), then the base templates, then the
     * user's templates in the order given. A name already in the list is skipped. For example,
     * base [base] plus user templates that resolve to [base, jmx] yields [base, jmx].
     */
    private List<Template> getTemplatesToApply(AbstractCreateContext context, Layout layout) {
        List<Template> templatesToApply = new ArrayList<Template>();

        String version = getVersion(context);

        // For the combined layout the runtime itself becomes a template named by its version and
        // rooted at the version root. It is added first so that it precedes the base templates.
        if (Layout.COMBINED == layout) {
            addTemplateIfNecessary(new Template(version, versions.getVersionRoot(version)), templatesToApply);
        }

        addTemplatesIfNecessary(templates.getBaseTemplates(version), templatesToApply);

        for (String template : context.getTemplates()) {
            addTemplatesIfNecessary(templates.getTemplates(template, version), templatesToApply);
        }

        return templatesToApply;
    }

    /**
     * A null candidate is ignored. A duplicate is detected by name alone, so the first template
     * with a given name keeps its place and later ones are dropped.
     */
    private void addTemplateIfNecessary(Template candidate, List<Template> templates) {
        if (candidate != null) {
            String candidateName = candidate.getName();
            for (Template template : templates) {
                if (candidateName.equals(template.getName())) {
                    // The template is already going to be applied
                    return;
                }
            }

            templates.add(candidate);
        }
    }

    private void addTemplatesIfNecessary(List<Template> candidates, List<Template> templates) {
        for (Template candidate : candidates) {
            addTemplateIfNecessary(candidate, templates);
        }
    }

}
