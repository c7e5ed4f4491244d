/*
 * Writes the service wrapper configuration for an instance. conf/wrapper.conf is built from a
 * bundled header resource, the Java home, numbered JVM options, library path and classpath
 * entries, and a bundled footer; conf/wrapper.arch then receives the architecture name.
 * writeEnvironment writes wrapper.conf first because only that step creates the conf directory.
 * The architecture label taken from vmArchitecture appears in wrapper.arch and in the library and
 * classpath entries under bin. Each numbered section restarts at 1, and its numbers run on across
 * the section's fixed entries and the entries supplied by the environment.
 */
package com.velrerix.tcruntime.instance.internal.create.environment;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;
import com.velrerix.tcruntime.instance.internal.util.VmArchitecture;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;

final class WrapperEnvironmentWriter implements EnvironmentWriter {

    private final File wrapperConf;

    private final File wrapperArch;

    private final IndentingPrintStream out;

    private final VmArchitecture vmArchitecture;

    /**
     * Both paths resolve under instanceDirectory/conf, and nothing is touched on disk until
     * writeEnvironment runs.
     */
    WrapperEnvironmentWriter(File instanceDirectory, IndentingPrintStream out, VmArchitecture vmArchitecture) {
        this.wrapperConf = new File(new File(instanceDirectory, "conf"), "wrapper.conf");
        this.wrapperArch = new File(new File(instanceDirectory, "conf"), "wrapper.arch");
        this.out = out;
        this.vmArchitecture = vmArchitecture;
    }

    /**
     * Order matters here: writeWrapperArch opens its file without creating the conf directory, so
     * it relies on writeWrapperConf having made it. An IOException from the first step means the
     * second step never runs.
     */
    public void writeEnvironment(Environment environment) throws IOException {
        writeWrapperConf(environment);
        writeWrapperArch();
    }

    private void writeWrapperConf(Environment environment) throws IOException {
        this.out.println("Creating conf\\wrapper.conf");
        createDirectory(this.wrapperConf.getParentFile());
        BufferedWriter writer = null;
        try {
            // Opening the stream truncates any existing wrapper.conf, and the writer encodes with
            // the platform default charset.
            FileOutputStream fileOutputStream = new FileOutputStream(this.wrapperConf);
            writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            writeFileContents("wrapper-header.txt", writer);
            writeJavaHome(writer, environment);
            // Blank lines separate the sections, and writeJavaHome adds its own blank line after
            // the header text.
            writer.write(String.format("%n"));
            writeAdditionalParameters(writer, environment);
            writer.write(String.format("%n"));
            writeJavaLibraryPath(writer, environment);
            writer.write(String.format("%n"));
            writeClasspath(writer, environment);
            writeFileContents("wrapper-footer.txt", writer);
            // Flushing moves the buffered text into the stream before sync forces it to the
            // device; a sync done before the flush would miss the buffered content.
            writer.flush();
            fileOutputStream.getFD().sync();
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    private void writeWrapperArch() throws IOException {
        BufferedWriter writer = null;
        try {

            FileOutputStream fileOutputStream = new FileOutputStream(this.wrapperArch);
            writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream));

            // X64 yields winx86_64 followed by a line separator. Any other value, null included,
            // yields win32 with no trailing separator.
            if (vmArchitecture == VmArchitecture.X64) {
                writer.write(String.format("winx86_64%n"));
            } else {
                writer.write(String.format("win32"));
            }
            writer.flush();
            fileOutputStream.getFD().sync();
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    private void writeJavaHome(BufferedWriter out, Environment environment) throws IOException {
        out.write(String.format("%n"));
        out.write(String.format("# Java Home%n"));
        out.write(String.format("set.JAVA_HOME=%s%n", environment.getJavaHome().getAbsolutePath()));
    }

    /**
     * An error is raised only when the directory is missing and mkdirs cannot create it. mkdirs
     * also creates any missing parents, and a path that already exists is accepted as it is.
     */
    private void createDirectory(File directory) throws IOException {
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException(String.format("Unable to create directory '%s'", directory.getAbsolutePath()));
        }
    }

    /**
     * One counter spans all four loops, so the keys stay unique and consecutive. With the seven
     * fixed entries, two Java options and one agent path, the agent line becomes
     * wrapper.java.additional.10="-agentpath:...". Every value is wrapped in double quotes.
     */
    private void writeAdditionalParameters(BufferedWriter out, Environment environment) throws IOException {
        int count = 1;
        out.write(String.format("# Java Additional Parameters%n"));
        for (String entry : getFixedAdditionalProperties()) {
            out.write(String.format("wrapper.java.additional.%d=\"%s\"%n", count++, entry));
        }
        for (String entry : environment.getJavaOpts()) {
            out.write(String.format("wrapper.java.additional.%d=\"%s\"%n", count++, entry));
        }
        for (String entry : environment.getAgentPaths()) {
            out.write(String.format("wrapper.java.additional.%d=\"-agentpath:%s\"%n", count++, entry));
        }
        for (String entry : environment.getJavaAgents()) {
            out.write(String.format("wrapper.java.additional.%d=\"-javaagent:%s\"%n", count++, entry));
        }
    }

    /**
     * The counter restarts here, so the fixed architecture path is always entry 1 and environment
     * entries start at 2.
     */
    private void writeJavaLibraryPath(BufferedWriter out, Environment environment) throws IOException {
        int count = 1;
        out.write(String.format("# Java Library Path%n"));
        for (String entry : getFixedJavaLibraryPaths()) {
            out.write(String.format("wrapper.java.library.path.%d=%s%n", count++, entry));
        }
        for (String entry : environment.getJavaLibraryPathEntries()) {
            out.write(String.format("wrapper.java.library.path.%d=%s%n", count++, entry));
        }
    }

    /**
     * These strings are passed as %s arguments rather than as format patterns, so %CATALINA_HOME%
     * and %CATALINA_BASE% reach the file unchanged as variable references.
     */
    private List<String> getFixedAdditionalProperties() {
        // @formatter:off
        return Arrays.asList(
                "-Djava.endorsed.dirs=%CATALINA_HOME%\\common\\endorsed",
                "-Dcatalina.base=%CATALINA_BASE%",
                "-Dcatalina.home=%CATALINA_HOME%",
                "-Djava.io.tmpdir=%CATALINA_BASE%\\temp",
                "-Djava.util.logging.manager=com.velrerix.tcserver.serviceability.logging.TcServerLogManager",
                "-Djava.util.logging.config.file=%CATALINA_BASE%\\conf\\logging.properties",
                "-Dwrapper.dump.port=-1");
        // @formatter:on
    }

    /**
     * Here the text is the format pattern, so %% produces a single %. For X64 the entry reads
     * %CATALINA_BASE%\bin\winx86_64.
     */
    private List<String> getFixedJavaLibraryPaths() {
        // @formatter:off
        return Arrays.asList(
                String.format("%%CATALINA_BASE%%\\bin\\%s", getArchitecture()));
        // @formatter:on
    }

    /**
     * Classpath order is the wrapper jars first, then environment entries, then bootstrap.jar and
     * tomcat-juli.jar last, numbered continuously from 1.
     */
    private void writeClasspath(BufferedWriter out, Environment environment) throws IOException {
        int count = 1;
        out.write(String.format("# Java Classpath%n"));
        for (String entry : getWrapperClassPathEntries()) {
            out.write(String.format("wrapper.java.classpath.%d=%s%n", count++, entry));
        }
        for (String entry : environment.getClassPathEntries()) {
            out.write(String.format("wrapper.java.classpath.%d=%s%n", count++, entry));
        }
        for (String entry : getFixedClassPaths()) {
            out.write(String.format("wrapper.java.classpath.%d=%s%n", count++, entry));
        }
    }

    private List<String> getFixedClassPaths() {
        // @formatter:off
        return Arrays.asList(
                "%CATALINA_HOME%\\bin\\bootstrap.jar",
                "%CATALINA_HOME%\\bin\\tomcat-juli.jar");
        // @formatter:on

    }

    /**
     * Both jars sit in the architecture-specific bin subdirectory, for example
     * %CATALINA_BASE%\bin\win32\wrapper.jar for a VM that is not X64.
     */
    private List<String> getWrapperClassPathEntries() {
        // @formatter:off
        return Arrays.asList(
                String.format("%%CATALINA_BASE%%\\bin\\%s\\wrapper.jar", getArchitecture()),
                String.format("%%CATALINA_BASE%%\\bin\\%s\\threaddumpwrapper.jar", getArchitecture()));
        // @formatter:on
    }

    /**
     * The resource name has no leading slash, so it resolves relative to this class's package.
     * Each line is rewritten with the platform line separator, whatever endings the resource used.
     * If the resource is absent, getResourceAsStream returns null and InputStreamReader throws
     * NullPointerException.
     */
    private void writeFileContents(String filename, BufferedWriter out) throws IOException {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(filename)));
            String line = null;
            while ((line = in.readLine()) != null) {
                out.write(String.format("%s%n", line));
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Uses the same mapping as writeWrapperArch: only X64 selects winx86_64, and every other value
     * selects win32.
     */
    private String getArchitecture() {
        if (vmArchitecture == VmArchitecture.X64) {
            return "winx86_64";
        } else {
            return "win32";
        }
    }

}
