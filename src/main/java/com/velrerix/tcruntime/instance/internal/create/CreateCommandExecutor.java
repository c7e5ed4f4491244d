/*
 * Creates a server instance directory from templates. execute prepares and checks the instances
 * directory, resolves the runtime version and runtime, detects the JVM, and downloads requested
 * templates not found locally. It then selects a deduplicated template list and writes the layout
 * marker, environment, templates, version pin and instance identifier. After that it optionally
 * deploys applications, sets permissions, reports results, saves the instance configuration and
 * optionally runs the instance. Every failure surfaces as CommandExecutionFailedException; from
 * JVM detection onward a failure also deletes the partial instance directory.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.connector.ConnectorDisplayer;
import com.velrerix.tcruntime.instance.internal.connector.ConnectorFactory;
import com.velrerix.tcruntime.instance.internal.deploy.StandardTCDeployer;
import com.velrerix.tcruntime.instance.internal.deploy.TCDeployer;
import com.velrerix.tcruntime.instance.internal.environment.EnvironmentApplicator;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfiguration;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfigurationFactory;
import com.velrerix.tcruntime.instance.internal.instanceconfig.InstanceConfigurationPropertiesException;
import com.velrerix.tcruntime.instance.internal.instances.InstanceException;
import com.velrerix.tcruntime.instance.internal.instances.InstanceUtils;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.layout.Layout;
import com.velrerix.tcruntime.instance.internal.layout.LayoutUtils;
import com.velrerix.tcruntime.instance.internal.properties.PropertyDisplayer;
import com.velrerix.tcruntime.instance.internal.properties.PropertyPlaceholderOriginApplierFactory;
import com.velrerix.tcruntime.instance.internal.properties.UsedProperties;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeManager;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeManagerException;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeNotFoundException;
import com.velrerix.tcruntime.instance.internal.templates.AbstractTemplateCommandExecutor;
import com.velrerix.tcruntime.instance.internal.templates.Template;
import com.velrerix.tcruntime.instance.internal.templates.TemplateApplicator;
import com.velrerix.tcruntime.instance.internal.templates.TemplateManager;
import com.velrerix.tcruntime.instance.internal.templates.TemplatesFactory;
import com.velrerix.tcruntime.instance.internal.templates.VmProperties;
import com.velrerix.tcruntime.instance.internal.templates.VmPropertiesFactory;
import com.velrerix.tcruntime.instance.internal.util.DirectoryUtils;
import com.velrerix.tcruntime.instance.internal.util.FilePermissionsChanger;
import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.HttpStatusHandlingException;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;
import com.velrerix.tcruntime.instance.internal.util.URIUtils;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionPinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CreateCommandExecutor extends AbstractTemplateCommandExecutor<AbstractCreateContext> {

	private static final Logger logger = Logger.getLogger(CreateCommandExecutor.class.getName());

	private final VersionPinner versionPinner;

	private final IndentingPrintStream out;

	private final ConnectorDisplayer connectorDisplayer;

	private final PropertyDisplayer propertyDisplayer;

	private final UsedProperties usedProperties;

	private final ConnectorFactory connectorFactory;

	private final VmPropertiesFactory vmPropertiesFactory;
	
	/**
	 * Reconfigured by execute through setRuntimesDirectory before any version lookup, when the
	 * context supplies a runtimes directory.
	 */
	private RuntimeManager runtimeManager;

	private final InstanceConfigurationFactory instanceConfigurationFactory;

	private final TcServerConfigurationProperties tcServerConfigurationProperties;

	private final InstancesFactory instancesFactory;
	
	private final TemplateManager templateManager;

	CreateCommandExecutor(IndentingPrintStream out, FilePermissionsChanger filePermissionsChanger,
			VersionPinner versionPinner, TemplatesFactory templatesFactory, TemplateApplicator templateApplicator,
			EnvironmentApplicator environmentApplicator,
			PropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory,
			ConnectorDisplayer connectorDisplayer, PropertyDisplayer propertyDisplayer,
			ConnectorFactory connectorFactory, VmPropertiesFactory vmPropertiesFactory, UsedProperties usedProperties,
			InstanceConfigurationFactory instanceConfigurationFactory, RuntimeManager runtimeManager,
			InstancesFactory instancesFactory, TemplateManager templateManager) {
		super(templatesFactory, templateApplicator, environmentApplicator, propertyPlaceholderOriginApplierFactory,
				filePermissionsChanger);

		this.out = out;
		this.versionPinner = versionPinner;
		this.connectorDisplayer = connectorDisplayer;
		this.propertyDisplayer = propertyDisplayer;
		this.usedProperties = usedProperties;
		this.connectorFactory = connectorFactory;
		this.vmPropertiesFactory = vmPropertiesFactory;
		// Created here rather than injected; only its debug flag is read, to decide whether the
		// permissions step is announced.
		this.tcServerConfigurationProperties = new TcServerConfigurationProperties();
		this.instanceConfigurationFactory = instanceConfigurationFactory;
		this.runtimeManager = runtimeManager;
		this.instancesFactory = instancesFactory;
		this.templateManager = templateManager;
	}

	@Override
	public File execute(AbstractCreateContext context) throws CommandExecutionFailedException {
		// The instance path comes from CreateUtils; its parent is treated as the instances
		// directory, created on demand and required to be writable.
		File outputDir = CreateUtils.getDirectoryForInstance(context);
		File instancesDir = outputDir.getParentFile();

		// IOException in this block comes from getCanonicalPath and is converted; a
		// CommandExecutionFailedException thrown inside is not caught here and passes straight
		// out.
		try {
			// Must run before getVersion and useVersion below, so the latest-version lookup and
			// runtime selection use the context's runtimes directory.
			if (context.hasRuntimesDirectory()) {
				runtimeManager.setRuntimesDirectory(context.getRuntimesDirectory());
			}
			if (!instancesDir.exists()) {
				// mkdirs also creates missing ancestors; false means the directory could not be
				// made and the command stops.
				if (!instancesDir.mkdirs()) {
					throw new CommandExecutionFailedException(String.format(
							"Unable to create instances directory '%s'.", instancesDir.getCanonicalPath()));
				}
				out.println(String.format("Creating instances directory %s", instancesDir.getCanonicalPath()));
			}
			if (!instancesDir.canWrite()) {
				throw new CommandExecutionFailedException(String.format(
						"Instances directory '%s' isn't writable.", instancesDir.getCanonicalPath()));
			}
		}
		catch (IOException e) {
			logger.log(Level.FINE, e.getMessage(), e);
			throw new CommandExecutionFailedException(e.getMessage());
		}
		catch (RuntimeManagerException e) {
			logger.log(Level.FINE, e.getMessage(), e);
			throw new CommandExecutionFailedException(e.getMessage());
		}

		String instanceName = context.getInstanceName();
		try {
			out.println(String.format("Creating instance '%s' at '%s'", instanceName, outputDir.getCanonicalPath()));
		}
		catch (IOException e) {
			logger.log(Level.FINE, e.getMessage(), e);
			throw new CommandExecutionFailedException(e.getMessage());
		}
		// Output up to the outdent before "Instance created" is nested under this heading.
		out.indent();

		try {
			// Removes any existing content at the instance path, so the templates below are
			// applied into an empty directory.
			FileUtils.deepDelete(outputDir);
		}
		catch (IOException ioe) {
			logger.log(Level.FINE, ioe.getMessage(), ioe);
			throw new CommandExecutionFailedException(ioe.getMessage());
		}

		// The context's templates directory is added to the inherited registry before any
		// requested template name is validated.
		if (context.hasTemplatesDirectory()) {
			templates.addFromDirectory(context.getTemplatesDirectory());
		}

		Version version;
		com.velrerix.tcruntime.instance.internal.runtimes.Runtime runtime;
		try {
			// An explicit context version wins; otherwise the runtime manager's latest version is
			// used, and the runtime for that version is then selected.
			version = getVersion(context);
			runtime = runtimeManager.useVersion(version);
		}
		catch (RuntimeManagerException e) {
			logger.log(Level.INFO, e.getMessage(), e);
			throw new CommandExecutionFailedException(e.getMessage());
		}
		catch (RuntimeNotFoundException e) {
			logger.log(Level.INFO, e.getMessage(), e);
			throw new CommandExecutionFailedException(e.getMessage());
		}

		// From here on, any exception, including a CommandExecutionFailedException thrown inside,
		// reaches the catch at the bottom, which deletes the partly built instance directory and
		// rethrows the message.
		try {
			VmProperties vmProperties;
			try {
				// The context's Java home, possibly null, is handed to the factory; any
				// RuntimeException is replaced by a fixed message and the cause is only logged at
				// FINE.
				vmProperties = vmPropertiesFactory.create(context.getJavaHome());
			}
			catch (RuntimeException e) {
				logger.log(Level.FINE, e.getMessage(), e);
				throw new CommandExecutionFailedException("Unable to detect JVM Properties. Please verify compatible version of JVM is being used");
			}

			File javaHome;
    		try {
    			// JAVA_HOME comes from the detected VM properties, not from the context; a null
    			// result is only reported and still flows into the compatibility check and the
    			// saved configuration.
    			javaHome = vmProperties.getHome();
    			if (javaHome != null) {
    				out.println(String.format("Setting JAVA_HOME for instance to '%s'", javaHome.getCanonicalPath()));
    			} else {
    				out.println("Unable to determine JAVA_HOME for instance.");
    			}
    		}
    		catch (IOException e) {
    			logger.log(Level.FINE, e.getMessage(), e);
    			throw new CommandExecutionFailedException(String.format("An exception occurred while attempting to resolve the JAVA_HOME path. %s", e.getMessage()));
    		}
    		TomcatVersionCompatibilityChecker.check(javaHome, version.toString());

    		// Templates unknown locally are downloaded. After each download, the registry is
    		// rebuilt from DirectoryUtils.getTemplatesDirectory() and the context's directory.
    		for (String template : context.getTemplates()) {
    			try {
	    			if (!templates.isValidTemplate(template)) {
	    				out.println(String.format("Downloading '%s'", template));
	    				out.indent();
	    				templateManager.installFromRemote(template, false, out);
	    				templates = templatesFactory.create(DirectoryUtils.getTemplatesDirectory());
	    				if (context.hasTemplatesDirectory()) {
	    					templates.addFromDirectory(context.getTemplatesDirectory());
	    				}
	    				out.outdent();
	    			}
    			}
    			catch (Exception e) {
    				logger.log(Level.FINE, e.getMessage(), e);
    				// Restores the indentation opened before the failed download attempt.
    				out.outdent();
    				// A template found locally for this version alone needs no download.
    				if (!templates.isValidTemplate(template, version)) {
    					throw new CommandExecutionFailedException(String.format("Unable to download template '%s': %s", template, e.getMessage()));
    				}
    			}
    		}

			// The layout is resolved after downloads and decides whether the runtime itself
			// becomes the first template.
			Layout layout = getLayout(context);
			List<Template> templatesToApply = getTemplatesToApply(context, layout, version, runtime);

			// VM-derived defaults are overlaid by the instance properties; putAll lets an instance
			// value replace a VM default with the same key.
			Properties defaultProperties = getDefaultTemplateProperties(vmProperties);
			try {
				defaultProperties.putAll(getInstanceProperties(context.getInstanceName(), instancesDir));
			} catch (IOException e) {
				logger.log(Level.FINE, e.getMessage(), e);
				throw new CommandExecutionFailedException(e.getMessage());
			}
			Properties userProvidedProperties = getUserProvidedProperties(context);
			Properties templateNameProperties = getTemplateNameProperties(templatesToApply);

			// The layout marker is written into the output directory before the environment and
			// templates are applied to it.
			LayoutUtils.createLayoutIdentifier(outputDir, layout);

			applyEnvironment(outputDir, templatesToApply, getDefaultEnvironmentProperties(vmProperties),
					userProvidedProperties, vmProperties, templateNameProperties, context.getInteractive());

			// Templates receive the merged defaults plus two further property sets, user-supplied
			// first and template names second.
			applyTemplates(outputDir, templatesToApply, defaultProperties, Arrays.asList(new Properties[] {
					userProvidedProperties, templateNameProperties }), context.getInteractive());

			versionPinner.pin(context.getInstanceName(), outputDir, version, context.getRuntimesDirectory());

			// Reached only after environment, templates and version pinning completed without an
			// exception.
			InstanceUtils.createInstanceIdentifier(outputDir);

			if (context.hasDeploy()) {
				out.println("Deploying applications");
				out.indent();
				TCDeployer tcDeployer = new StandardTCDeployer();
				Map<String, String> deployMap = context.getDeployMap();
				// Keys are context paths and values are sources; each source is resolved by
				// URIUtils and deployed to host localhost inside instancesDir/instanceName.
				for (Map.Entry<String, String> entry : deployMap.entrySet()) {
					String source = entry.getValue();
					String contextPath = entry.getKey();

					out.println(String.format("Deploying '%s' to '%s'", source, contextPath));
					try {
						File sourceToDeploy = URIUtils.get(source);
						tcDeployer.deploy(sourceToDeploy, contextPath, new File(instancesDir, instanceName),
								"localhost", out);
					}
					catch (HttpStatusHandlingException e) {
						// An HTTP failure ends the loop; the outer catch then deletes the instance
						// directory.
						throw new CommandExecutionFailedException(String.format("Unable to download '%s', response code = '%s'", source, e.getStatusCode()));
					}
				}
				out.outdent();
			}

			if (tcServerConfigurationProperties.isDebug()) {
				out.println("Setting permissions");
			}
			// Permissions are changed on every run; only the message depends on the debug flag.
			changeFilePermissions(outputDir);

			out.outdent();
			out.println("Instance created");

			if (context.getInteractive()) {
				propertyDisplayer.display();
			}

			// usedProperties may be null, in which case the unused-property report is skipped.
			if (usedProperties != null) {
				usedProperties.displayUnusedProperties(out, userProvidedProperties);
			}

			connectorDisplayer.display(connectorFactory.getConnectors(outputDir));

			// Saving the instance configuration is non-fatal: its exception is printed and
			// creation continues.
			try {
				InstanceConfiguration instanceConfiguration = instanceConfigurationFactory.create();
				// The name is the output directory's last path element, and the template list is
				// recorded in application order.
				instanceConfiguration.setName(outputDir.getName());
				instanceConfiguration.setJavaHome(javaHome);
				instanceConfiguration.setInstanceDirectory(outputDir);
				instanceConfiguration.setRuntimeVersion(version);
				for (Template template : templatesToApply) {
					instanceConfiguration.addTemplate(template.getName());
				}
				instanceConfigurationFactory.save(instanceConfiguration);
			} catch (InstanceConfigurationPropertiesException e) {
				out.println(String.format("An non-fatal exception occurred while creating instance configuration file. %s",
						e.getMessage()));
			}

			// Running happens inside the outer try, so a failure to start the instance also
			// deletes the newly created directory.
			if (context.isRunAfterCreate()) {
				out.println();
				out.println("Running instance");
				runInstance(instancesDir, instanceName);
			}
		}
		catch (Exception e) {
			logger.log(Level.FINE, e.getMessage(), e);
			try {
				FileUtils.deepDelete(outputDir);
			}
			catch (IOException ioe) {
				logger.log(Level.FINER, ioe.getMessage(), ioe);
			}
			throw new CommandExecutionFailedException(e.getMessage());
		}

		return outputDir;
	}

	/**
	 * A missing layout defaults to SEPARATE; the chosen layout is always printed.
	 */
	private Layout getLayout(AbstractCreateContext context) {
		Layout layout;
		if (context.hasLayout()) {
			layout = Layout.parse(context.getLayout());
		} else {
			layout = Layout.SEPARATE;
		}

		out.println(String.format("Using %s layout", layout.toString()));

		return layout;
	}

	/**
	 * An explicit context version is returned as is; otherwise the runtime manager's latest
	 * version, with both failure types converted to CommandExecutionFailedException.
	 */
	private Version getVersion(AbstractCreateContext context) throws CommandExecutionFailedException {
		if (context.hasVersion()) {
			return context.getVersion();
		}
		try {
			return runtimeManager.getLatestVersion();
		} catch (RuntimeNotFoundException e) {
			logger.log(Level.FINE, e.getMessage(), e);
			throw new CommandExecutionFailedException(e.getMessage());
		}
		catch (RuntimeManagerException e) {
			logger.log(Level.FINE, e.getMessage(), e);
			throw new CommandExecutionFailedException(e.getMessage());
		}
	}

	/**
	 * Builds the ordered list. For COMBINED layout a template named after the version and backed
	 * by the runtime URL's path comes first, then the version's base templates, then each
	 * requested template's list, with names carrying an archive part reduced to the template name
	 * first. Duplicates by name are dropped and the first occurrence keeps its place; e.g. base
	 * templates [a, b] and a request yielding [b, c] give [a, b, c].
	 */
	private List<Template> getTemplatesToApply(AbstractCreateContext context, Layout layout, Version version,
			com.velrerix.tcruntime.instance.internal.runtimes.Runtime runtime) {
		List<Template> templatesToApply = new ArrayList<Template>();

		if (Layout.COMBINED == layout) {
			addTemplateIfNecessary(new Template(version.toString(), new File(runtime.getUrl().getPath())), templatesToApply);
		}

		addTemplatesIfNecessary(templates.getBaseTemplates(version), templatesToApply);

		for (String template : context.getTemplates()) {
			if (Template.hasArchiveName(template)) {
				template = Template.getTemplateNameFromArchiveAndTemplatePair(template);
			}

			addTemplatesIfNecessary(templates.getTemplates(template, version), templatesToApply);
		}

		return templatesToApply;
	}

	/**
	 * Linear scan by name; a null candidate or a name already present leaves the list unchanged.
	 * The parameter shadows the inherited templates registry.
	 */
	private void addTemplateIfNecessary(Template candidate, List<Template> templates) {
		if (candidate != null) {
			String candidateName = candidate.getName();

			for (Template template : templates) {
				if (candidateName.equals(template.getName())) {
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

	/**
	 * Looks the instance up by name in a fresh Instances view of the instances directory and runs
	 * its control command; an InstanceException keeps only its message.
	 */
	private void runInstance(File instancesDirectory, String instanceName) throws CommandExecutionFailedException {
		Instances instances = instancesFactory.create(instancesDirectory);
		try {
			instances.getInstanceControlCommand(instanceName).run(out, false);
		} catch (InstanceException e) {
			throw new CommandExecutionFailedException(e.getMessage());
		}
	}

}
