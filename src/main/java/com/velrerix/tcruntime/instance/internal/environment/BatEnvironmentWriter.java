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
 * Writes bin/setenv.bat, which Tomcat's catalina.bat calls, one "set NAME=value" line a variable.
 */
final class BatEnvironmentWriter implements EnvironmentWriter {

    private static final String SETENV_BAT = "bin/setenv.bat";

    private final File setenv;

    private final IndentingPrintStream out;

    BatEnvironmentWriter(File instanceDirectory, IndentingPrintStream out) {
        this.setenv = new File(instanceDirectory, SETENV_BAT);
        this.out = out;
    }

    @Override
    public void writeEnvironment(Environment environment) throws IOException {
        out.println(String.format("Creating %s", SETENV_BAT.replace('/', '\\')));
        StringBuilder contents = new StringBuilder(String.format("@echo off%nrem Edit this file to set custom options%n"));
        contents.append(line("JAVA_HOME", environment.getJavaHome() == null ? ""
            : environment.getJavaHome().getAbsolutePath()));
        contents.append(line("JAVA_AGENTS", join(environment.getJavaAgents(), "-javaagent:", " ")));
        contents.append(line("AGENT_PATHS", join(environment.getAgentPaths(), "-agentpath:", " ")));
        contents.append(line("JAVA_LIBRARY_PATH", environment.getJavaLibraryPathEntries().isEmpty() ? ""
            : "-Djava.library.path=" + join(environment.getJavaLibraryPathEntries(), "", ";")));
        contents.append(line("JVM_OPTS", join(environment.getJavaOpts(), "", " ")));
        contents.append(line("CLASSPATH", join(environment.getClassPathEntries(), "", ";")));
        for (Map.Entry<String, List<String>> other : environment.getOtherPropertiesListsMap().entrySet()) {
            contents.append(line(other.getKey().toUpperCase().replace('.', '_'), join(other.getValue(), "", " ")));
        }
        contents.append(line("JAVA_OPTS", "%JVM_OPTS% %AGENT_PATHS% %JAVA_AGENTS% %JAVA_LIBRARY_PATH%"));
        File parent = setenv.getParentFile();
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException(String.format("Unable to create directory '%s'", parent.getAbsolutePath()));
        }
        FileUtils.writeFile(contents.toString(), setenv, false);
    }

    private String line(String name, String value) {
        return String.format("set %s=%s%n", name, value);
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
        return Collections.singleton(SETENV_BAT);
    }
}
