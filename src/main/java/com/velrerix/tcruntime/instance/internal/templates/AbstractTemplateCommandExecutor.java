/*
 * Provides the shared steps that template-based instance commands use: subclasses implement
 * execute and call these helpers to build property sets, then hand them to the template and
 * environment applicators. The constructor loads the Templates from the templates directory once,
 * and applyTemplates looks up the "nio" template there as the default connector template. User
 * properties are merged from properties files first and then explicit values. Default environment
 * and template properties differ only in how catalina.base and catalina.home are rendered. Every
 * applicator failure is rethrown as CommandExecutionFailedException carrying only the original
 * message.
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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public abstract class AbstractTemplateCommandExecutor<T extends AbstractTemplateContext> implements CommandExecutor<T> {

	/**
	 * Looked up in templates on every applyTemplates call and passed to the template applicator as
	 * its default connector template.
	 */
	private static final String DEFAULT_CONNECTOR_TEMPLATE = "nio";	
		
	/**
	 * Marker cut from template names in getTemplateNameProperties; everything from its first
	 * occurrence onward is dropped.
	 */
	private static final String TOMCAT_VERSION_HINT = "-tomcat-";

	protected final TemplateApplicator templateApplicator;
	/**
	 * Built once in the constructor from the templates directory and shared by every
	 * applyTemplates call on this executor.
	 */
	protected Templates templates;
	protected final EnvironmentApplicator environmentApplicator;
	protected final FilePermissionsChanger filePermissionsChanger;
	protected final PropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory;
	protected final TemplatesFactory templatesFactory;
	
	public AbstractTemplateCommandExecutor(TemplatesFactory templatesFactory, TemplateApplicator templateApplicator, EnvironmentApplicator environmentApplicator, PropertyPlaceholderOriginApplierFactory propertyPlaceholderOriginApplierFactory, FilePermissionsChanger filePermissionsChanger) {
		this.templatesFactory = templatesFactory;
		// Runs during construction, so the templates directory must resolve before any executor
		// can be created.
		templates = templatesFactory.create(DirectoryUtils.getTemplatesDirectory());
		this.templateApplicator = templateApplicator;
		this.environmentApplicator = environmentApplicator;
		this.propertyPlaceholderOriginApplierFactory = propertyPlaceholderOriginApplierFactory;
		this.filePermissionsChanger = filePermissionsChanger;
	}
	
	protected void applyEnvironment(File outputDir, List<Template> templatesToApply, Properties defaultProperties, Properties userProvidedProperties, VmProperties vmProperties, Properties templateNamesForProperties, boolean interactive) throws CommandExecutionFailedException {
		try {
			
			// A fresh origin applier is made from the defaultProperties passed to this call, not
			// from those of any earlier call.
			environmentApplicator.applyEnvironment(outputDir, vmProperties, templatesToApply, defaultProperties, userProvidedProperties, templateNamesForProperties, propertyPlaceholderOriginApplierFactory.createPropertyPlaceholderOriginApplier(defaultProperties), interactive);
		} catch (EnvironmentApplicationFailedException eafe) {
			throw new CommandExecutionFailedException(eafe.getMessage());
		}
	}	
	
	protected void applyTemplates(File outputDir, List<Template> templatesToApply, Properties defaultProperties, List<Properties> propertiesList, boolean interactive) throws CommandExecutionFailedException {
		// Defaults go first and the supplied property sets follow in their given order, so the
		// applicator receives one ordered list.
		List<Properties> fullPropertiesList = new ArrayList<Properties>();
		fullPropertiesList.add(defaultProperties);
		fullPropertiesList.addAll(propertiesList);
		try {
						
			templateApplicator.applyTemplates(templatesToApply, templates.getTemplate(DEFAULT_CONNECTOR_TEMPLATE), outputDir, fullPropertiesList, propertyPlaceholderOriginApplierFactory.createPropertyPlaceholderOriginApplier(defaultProperties), interactive);
		} catch (TemplateApplicationFailedException tafe) {
			throw new CommandExecutionFailedException(tafe.getMessage());
		} catch (UnsupportedEncodingException e) {
			throw new CommandExecutionFailedException(e.getMessage());
		}
	}
	
	/**
	 * Loads each properties file in list order, then puts the explicit context properties last. A
	 * key in a later file replaces the same key from an earlier file, and an explicit property
	 * replaces every file value. Example: a.properties has port=8080, b.properties has port=9090,
	 * and explicit port=7070 gives 7070. With neither files nor properties the result is empty,
	 * and any IOException while loading becomes CommandExecutionFailedException.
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
		} catch (IOException ioe) {
			throw new CommandExecutionFailedException(ioe.getMessage());
		}
	}
	
	/**
	 * Starts from the VM-specific defaults and overrides catalina.base and catalina.home with
	 * variable references for the current OS: %CATALINA_BASE% on Windows and $CATALINA_BASE
	 * elsewhere. The environment output therefore refers to the variables rather than to fixed
	 * paths.
	 */
	protected final Properties getDefaultEnvironmentProperties(VmProperties vmProperties) {
		Properties properties = PropertiesUtils.getDefaultProperties(vmProperties.getArch(), vmProperties.getName());		
		//Special case: we want to retain the intelligence to figure out OS specific variables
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
	 * Uses the same VM-specific defaults, but maps catalina.base and catalina.home to placeholders
	 * of their own names instead of the OS variable references used by
	 * getDefaultEnvironmentProperties.
	 */
	protected final Properties getDefaultTemplateProperties(VmProperties vmProperties) {
		Properties properties = PropertiesUtils.getDefaultProperties(vmProperties.getArch(), vmProperties.getName());		
		properties.put("catalina.base", "${catalina.base}");
		properties.put("catalina.home", "${catalina.home}");
		return properties;
	}
	
	/**
	 * Example: a template whose properties name is bio-tomcat-7 is cut at "-tomcat-" to bio, which
	 * gives bio.template.name=bio. A name without the marker, such as jmx, is kept whole and gives
	 * jmx.template.name=jmx.
	 */
	protected final Properties getTemplateNameProperties(List<Template> templatesToApply) {
		Properties templateNameProperties = new Properties();
		for (Template template : templatesToApply) {
			String templateNameForProperties = template.getNameForProperties();
			if (templateNameForProperties.contains(TOMCAT_VERSION_HINT)) {
				int index = templateNameForProperties.indexOf(TOMCAT_VERSION_HINT);				
				templateNameForProperties = templateNameForProperties.substring(0, index);
			}
			// Two templates that reduce to the same name write the same key, so the later one in
			// the list replaces the earlier one.
			templateNameProperties.put(String.format("%s.template.name", templateNameForProperties), templateNameForProperties);
		}
		return templateNameProperties;
	}
	
	protected void changeFilePermissions(File outputDir) {
		filePermissionsChanger.setPermissions(outputDir);
	}

	@Override
	public abstract File execute(T context) throws CommandExecutionFailedException;

	/**
	 * Example: instance web1 with instanceDir /opt/inst/../inst gives
	 * instances.directory=/opt/inst, because paths are made canonical. The installation.directory
	 * system property must be set; if it is unset, new File(null) throws NullPointerException.
	 * Canonical path resolution can throw IOException, which goes to the caller.
	 */
	protected Map<?, ?> getInstanceProperties(String instanceName, File instanceDir) throws IOException {
		Map<String,String> instanceProperties = new HashMap<String,String>();
		instanceProperties.put("instance.name", instanceName);
		instanceProperties.put("instances.directory", instanceDir.getCanonicalPath());
		instanceProperties.put("installation.directory", new File(System.getProperty("installation.directory")).getCanonicalPath());
		return instanceProperties;
	}
	
}
