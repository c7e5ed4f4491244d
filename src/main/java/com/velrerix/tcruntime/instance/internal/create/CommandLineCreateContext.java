/*
 * Final create context for options gathered from the command line. It adds no state or behaviour
 * of its own and forwards every argument unchanged, in the same order, to the abstract create
 * context, whose accessors the create command then reads.
 */
package com.velrerix.tcruntime.instance.internal.create;

import com.velrerix.tcruntime.instance.internal.UsageException;
import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class CommandLineCreateContext extends AbstractCreateContext {

	CommandLineCreateContext(String instanceName, boolean force, File instanceDirectory, boolean interactive,
			File javaHome, String layout, List<File> propertiesFiles, Properties properties, List<String> templates,
			Version version, File runtimesDirectory, File templatesDirectory, boolean runAfterCreate,
			Map<String, String> deployMap) throws UsageException {
		super(instanceName, force, instanceDirectory, interactive, javaHome, layout, propertiesFiles, properties,
				templates, version, runtimesDirectory, templatesDirectory, runAfterCreate, deployMap);
	}

}
