/*
 * Turns an Environment into the text of a setenv script and writes it into the instance directory.
 * Subclasses supply the file path, a header, a line format, a variable-reference format and a path
 * separator, so contents builds the same sequence of lines for each shell. Fixed variables come
 * first, then one line for each other prefix, and JAVA_OPTS last because it refers to four
 * variables set above it. writeEnvironment prints progress, creates the parent directory when
 * needed and then writes the file.
 */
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
 * Writes the bin/setenv script that Tomcat's catalina script reads, one variable a line. JAVA_OPTS
 * gathers the JVM options, agents and library path. Subclasses give the script's own syntax.
 */
abstract class SetenvEnvironmentWriter implements EnvironmentWriter {

    private final String path;

    /**
     * Used only in the progress message, so the bat writer can show a backslash path.
     */
    private final String displayedPath;

    private final String header;

    private final String lineFormat;

    private final String variableFormat;

    private final String pathSeparator;

    /**
     * Package-visible so a subclass can act on the written file, as the sh writer does by making
     * it executable.
     */
    final File setenv;

    private final IndentingPrintStream out;

    /**
     * @param lineFormat the format of one variable's line, taking the name and then the value
     * @param variableFormat the format of a reference to the value of the named variable
     */
    SetenvEnvironmentWriter(File instanceDirectory, String path, String displayedPath, String header, String lineFormat,
            String variableFormat, String pathSeparator, IndentingPrintStream out) {
        this.path = path;
        this.displayedPath = displayedPath;
        this.header = header;
        this.lineFormat = lineFormat;
        this.variableFormat = variableFormat;
        this.pathSeparator = pathSeparator;
        this.setenv = new File(instanceDirectory, path);
        this.out = out;
    }

    /**
     * With the sh format, line("JAVA_HOME", "/opt/jdk") gives JAVA_HOME="/opt/jdk" followed by the
     * platform line separator.
     */
    String line(String name, String value) {
        return String.format(lineFormat, name, value);
    }

    /**
     * The bat format %%%s%% turns JVM_OPTS into %JVM_OPTS%; the sh format $%s turns it into
     * $JVM_OPTS.
     */
    private String variable(String name) {
        return String.format(variableFormat, name);
    }

    String contents(Environment environment) {
        StringBuilder contents = new StringBuilder(header);
        // A null Java home gives an empty value rather than the text null.
        contents.append(line("JAVA_HOME", environment.getJavaHome() == null ? ""
            : environment.getJavaHome().getAbsolutePath()));
        // Each agent gets its own prefix, joined by spaces: x.jar and y.jar give -javaagent:x.jar
        // -javaagent:y.jar.
        contents.append(line("JAVA_AGENTS", join(environment.getJavaAgents(), "-javaagent:", " ")));
        contents.append(line("AGENT_PATHS", join(environment.getAgentPaths(), "-agentpath:", " ")));
        // An empty list leaves the variable empty instead of a bare -Djava.library.path=; entries
        // a and b with ':' give -Djava.library.path=a:b.
        contents.append(line("JAVA_LIBRARY_PATH", environment.getJavaLibraryPathEntries().isEmpty() ? ""
            : "-Djava.library.path=" + join(environment.getJavaLibraryPathEntries(), "", pathSeparator)));
        contents.append(line("JVM_OPTS", join(environment.getJavaOpts(), "", " ")));
        contents.append(line("CLASSPATH", join(environment.getClassPathEntries(), "", pathSeparator)));
        for (Map.Entry<String, List<String>> other : environment.getOtherPropertiesListsMap().entrySet()) {
            contents.append(line(other.getKey().toUpperCase().replace('.', '_'), join(other.getValue(), "", " ")));
        }
        // The script expands these references when it runs, so this line must come after the four
        // lines it names.
        contents.append(line("JAVA_OPTS", String.format("%s %s %s %s", variable("JVM_OPTS"), variable("AGENT_PATHS"),
            variable("JAVA_AGENTS"), variable("JAVA_LIBRARY_PATH"))));
        return contents.toString();
    }

    @Override
    public void writeEnvironment(Environment environment) throws IOException {
        out.println(String.format("Creating %s", displayedPath));
        String contents = contents(environment);
        File parent = setenv.getParentFile();
        // Checking exists first keeps an already present directory from counting as a failure,
        // since mkdirs returns false in that case.
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException(String.format("Unable to create directory '%s'", parent.getAbsolutePath()));
        }
        FileUtils.writeFile(contents, setenv, false);
    }

    /**
     * An empty list gives an empty string; the prefix goes before each value, and the separator
     * only between values.
     */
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
        // Reports the relative path given by the subclass, not the resolved File.
        return Collections.singleton(path);
    }
}
