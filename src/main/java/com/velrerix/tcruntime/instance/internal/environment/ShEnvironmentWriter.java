package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes bin/setenv.sh, which Tomcat's catalina.sh sources. Each variable is one unindented
 * NAME="value" line; JAVA_OPTS gathers the JVM options, agents and library path for catalina.sh.
 */
final class ShEnvironmentWriter implements EnvironmentWriter {

    private static final String SETENV_SH = "bin/setenv.sh";

    private final File setenv;

    private final IndentingPrintStream out;

    ShEnvironmentWriter(File instanceDirectory, IndentingPrintStream out) {
        this.setenv = new File(instanceDirectory, SETENV_SH);
        this.out = out;
    }

    @Override
    public void writeEnvironment(Environment environment) throws IOException {
        out.println(String.format("Creating %s", SETENV_SH));
        StringBuilder contents = new StringBuilder(String.format("#!/bin/sh%n# Edit this file to set custom options%n"));
        contents.append(line("JAVA_HOME", environment.getJavaHome() == null ? ""
            : environment.getJavaHome().getAbsolutePath()));
        contents.append(line("JAVA_AGENTS", join(environment.getJavaAgents(), "-javaagent:", " ")));
        contents.append(line("AGENT_PATHS", join(environment.getAgentPaths(), "-agentpath:", " ")));
        contents.append(line("JAVA_LIBRARY_PATH", environment.getJavaLibraryPathEntries().isEmpty() ? ""
            : "-Djava.library.path=" + join(environment.getJavaLibraryPathEntries(), "", ":")));
        contents.append(line("JVM_OPTS", join(environment.getJavaOpts(), "", " ")));
        contents.append(line("CLASSPATH", join(environment.getClassPathEntries(), "", ":")));
        for (Map.Entry<String, List<String>> other : environment.getOtherPropertiesListsMap().entrySet()) {
            contents.append(line(other.getKey().toUpperCase().replace('.', '_'), join(other.getValue(), "", " ")));
        }
        contents.append(line("JAVA_OPTS", "$JVM_OPTS $AGENT_PATHS $JAVA_AGENTS $JAVA_LIBRARY_PATH"));
        contents.append(line("CATALINA_PID", "$CATALINA_BASE/logs/tcserver.pid"));
        File parent = setenv.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException(String.format("Unable to create directory '%s'", parent.getAbsolutePath()));
        }
        FileUtils.writeFile(contents.toString(), setenv, false);
        setenv.setExecutable(true);
    }

    private String line(String name, String value) {
        return String.format("%s=\"%s\"%n", name, value);
    }

    private String join(List<String> values, String prefix, String separator) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(prefix).append(value);
        }
        return joined.toString();
    }

    @Override
    public Set<String> getModifiedFilePaths() {
        return Collections.singleton(SETENV_SH);
    }
}
