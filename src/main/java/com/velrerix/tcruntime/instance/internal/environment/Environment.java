/*
 * Immutable holder of the values that a setenv writer turns into script variables: the Java home,
 * agent and agent-path lists, class path and library path entries, JVM options, and value lists
 * for any other prefixes. The constructor stores the given references, and the getters return them
 * unchanged.
 */
package com.velrerix.tcruntime.instance.internal.environment;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The JVM settings an instance runs with, gathered from its templates' bin/setenv.properties.
 */
public final class Environment {

    /**
     * May be null; SetenvEnvironmentWriter then writes an empty JAVA_HOME.
     */
    private final File javaHome;

    private final List<String> javaAgents;

    private final List<String> agentPaths;

    /**
     * Joined with the writer's path separator, ';' for bat and ':' for sh.
     */
    private final List<String> classPathEntries;

    private final List<String> javaLibraryPathEntries;

    private final List<String> javaOpts;

    /**
     * Each key becomes a variable name in the setenv script, upper-cased with dots turned to
     * underscores, so my.opts gives MY_OPTS.
     */
    private final Map<String, List<String>> otherPropertiesListsMap;

    public Environment(File javaHome, List<String> javaAgents, List<String> agentPaths, List<String> classPathEntries,
        List<String> javaLibraryPathEntries, List<String> javaOpts, Map<String, List<String>> otherPropertiesListsMap) {
        this.javaHome = javaHome;
        this.javaAgents = javaAgents;
        this.agentPaths = agentPaths;
        this.classPathEntries = classPathEntries;
        this.javaLibraryPathEntries = javaLibraryPathEntries;
        this.javaOpts = javaOpts;
        this.otherPropertiesListsMap = otherPropertiesListsMap;
    }

    public File getJavaHome() {
        return javaHome;
    }

    public List<String> getJavaAgents() {
        return javaAgents;
    }

    public List<String> getAgentPaths() {
        return agentPaths;
    }

    public List<String> getClassPathEntries() {
        return classPathEntries;
    }

    public List<String> getJavaLibraryPathEntries() {
        return javaLibraryPathEntries;
    }

    public List<String> getJavaOpts() {
        return javaOpts;
    }

    /**
     * @return the values of each other prefix of bin/setenv.properties, by prefix
     */
    public Map<String, List<String>> getOtherPropertiesListsMap() {
        return otherPropertiesListsMap;
    }
}
