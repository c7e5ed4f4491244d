/*
 * Builds an Environment for shell scripts. For each of five keys it gathers values from the given
 * properties list through the inherited getPropertyValues, filtered by the VM's architecture and
 * name. It then passes these lists, the VM home and an empty map to Environment. The steps match
 * the batch factory; only the key strings differ.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.environment.Environment;
import com.velrerix.tcruntime.instance.internal.templates.VmProperties;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmArchitecture;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmName;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public final class ShRetrieverEnvironmentFactory extends AbstractRetrieverEnvironmentFactory {

	/**
	 * Bare variable names with no "set " prefix, unlike the batch keys.
	 */
	static final String ENV_CLASS_PATH = "CLASSPATH";
	static final String ENV_JAVA_LIBRARY_PATH = "JAVA_LIBRARY_PATH";
	static final String ENV_JAVA_AGENT = "JAVA_AGENTS";
	static final String ENV_AGENT_PATH = "AGENT_PATHS";
	static final String ENV_JAVA_OPT = "JVM_OPTS";

	@Override
	public Environment createEnvironment(VmProperties vmProperties, List<Properties> theEnvironmentProperties) {
        // Architecture and name are read once and used for all five lookups.
        VmArchitecture arch = vmProperties.getArch();
        VmName name = vmProperties.getName();
        
        List<String> javaAgentOptions = getPropertyValues(ENV_JAVA_AGENT, theEnvironmentProperties, arch, name);
        List<String> agentPaths = getPropertyValues(ENV_AGENT_PATH, theEnvironmentProperties, arch, name);
        List<String> classPathEntries = getPropertyValues(ENV_CLASS_PATH, theEnvironmentProperties, arch, name);
        List<String> javaLibraryPathEntries = getPropertyValues(ENV_JAVA_LIBRARY_PATH, theEnvironmentProperties, arch, name);
        List<String> optionValues = getPropertyValues(ENV_JAVA_OPT, theEnvironmentProperties, arch, name);
        // Argument order must match the Environment constructor: agents, agent paths, class path,
        // library path, then JVM options. The last argument is a new empty map on each call.
        return new Environment(vmProperties.getHome(), javaAgentOptions, agentPaths, classPathEntries, javaLibraryPathEntries,
            optionValues, new HashMap<String, List<String>>());
    }
}
