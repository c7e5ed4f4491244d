/*
 * Holds the options of an instance-creation request on top of the template context: force flag,
 * Java home, layout, runtime version, runtimes and templates directories, run-after-create flag
 * and deployments. Values are set once in the constructor and only read afterwards. Each optional
 * value has a has* method that is true when the value is non-null, so callers check it before
 * using the getter.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.templates.AbstractTemplateContext;
import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;

abstract class AbstractCreateContext extends AbstractTemplateContext {

	private final boolean force;
	private final File javaHome;
	private final String layout;
	private final Version version;
	private final File runtimesDirectory;
	private final File templatesDirectory;
	private final boolean runAfterCreate;
	private final Map<String, String> deployMap;

	/**
	 * Options shared with the template context are forwarded to the superclass; templatesDirectory
	 * goes both to the superclass and to the local field.
	 */
	AbstractCreateContext(String instanceName, boolean force, File instanceDirectory, boolean interactive,
			File javaHome, String layout, List<File> propertiesFiles, Properties properties, List<String> templates,
			Version version, File runtimesDirectory, File templatesDirectory, boolean runAfterCreate,
			Map<String, String> deployMap) {
		super(instanceName, instanceDirectory, interactive, propertiesFiles, properties, templates, templatesDirectory);
		this.force = force;
		this.javaHome = javaHome;
		this.layout = layout;
		this.version = version;
		this.runtimesDirectory = runtimesDirectory;
		this.templatesDirectory = templatesDirectory;
		this.runAfterCreate = runAfterCreate;
		this.deployMap = deployMap;
	}

	public boolean getForce() {
		return force;
	}

	public File getJavaHome() {
		return javaHome;
	}

	public boolean hasJavaHome() {
		return (javaHome != null);
	}

	public String getLayout() {
		return layout;
	}

	public boolean hasLayout() {
		return (layout != null);
	}

	public Version getVersion() {
		return version;
	}

	public boolean hasVersion() {
		return (version != null);
	}

	public File getRuntimesDirectory() {
		return runtimesDirectory;
	}

	public boolean hasRuntimesDirectory() {
		return (runtimesDirectory != null);
	}

	/**
	 * Returns the reference kept here, which is the same one the constructor passed to the
	 * superclass.
	 */
	@Override
	public File getTemplatesDirectory() {
		return templatesDirectory;
	}

	@Override
	public boolean hasTemplatesDirectory() {
		return (templatesDirectory != null);
	}

	public boolean isRunAfterCreate() {
		return runAfterCreate;
	}

	/**
	 * True only for a non-null map with at least one entry, so an empty map means the deployment
	 * step is skipped.
	 */
	public boolean hasDeploy() {
		return (deployMap != null && !deployMap.isEmpty());
	}

	/*
	 * Map of context path to resource.
	 */
	public Map<String, String> getDeployMap() {
		return deployMap;
	}

}
