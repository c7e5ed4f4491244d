/*
 * Writes the wrapper configuration for an instance, using Windows-style paths: conf/wrapper.conf
 * lists Java home, JVM options, native library path and classpath, and conf/wrapper.arch names the
 * chosen architecture. A new wrapper.conf is built from bundled header and footer resources placed
 * around the generated sections. An existing one keeps its other lines, while every generated
 * section line is stripped and the sections are rewritten at the end. The VM architecture picks
 * the bin subdirectory used in paths and the text of the arch file. writeEnvironment must write
 * the conf file first, because only that step creates the conf directory.
 */
package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.util.FileUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmArchitecture;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class WrapperEnvironmentWriter implements EnvironmentWriter {

    private static final String SPACE = " ";

    private static final String PERCENT_SIGN = "%";

    private final File wrapperConf;

    private final File wrapperArch;

    private final IndentingPrintStream out;

    private final VmArchitecture vmArchitecture;

    /**
     * Lines starting with any of these are removed from an existing wrapper.conf before the
     * regenerated sections are appended. The three comment headers are listed because the section
     * writers emit them again, and keeping the old ones would duplicate them.
     */
    private final static List<String> FILTER_PREFIXES = new ArrayList<String>();
    static {
        FILTER_PREFIXES.add("wrapper.java.additional.");
        FILTER_PREFIXES.add("wrapper.java.library.path.");
        FILTER_PREFIXES.add("wrapper.java.classpath.");
        FILTER_PREFIXES.add("# Java Additional Parameters");
        FILTER_PREFIXES.add("# Java Library Path");
        FILTER_PREFIXES.add("# Java Classpath");
    }

    /**
     * Create a new instance with the given base directory of an instance.
     *
     * @param instanceDirectory
     *            the base directory of the instance whose wrapper files are written.
     */
    WrapperEnvironmentWriter(File instanceDirectory, IndentingPrintStream out, VmArchitecture vmArchitecture) {
        // Both files sit in the instance's conf subdirectory; only File objects are made here, and
        // nothing is created on disk.
        this.wrapperConf = new File(new File(instanceDirectory, "conf"), "wrapper.conf");
        this.wrapperArch = new File(new File(instanceDirectory, "conf"), "wrapper.arch");
        this.out = out;
        this.vmArchitecture = vmArchitecture;
    }

    @Override
    public void writeEnvironment(Environment environment) throws IOException {
        // Order matters: writeWrapperConf creates the conf directory, and writeWrapperArch then
        // opens its stream inside it.
        writeWrapperConf(environment);
        writeWrapperArch();
    }

    private void writeWrapperConf(Environment environment) throws IOException {
        out.println("Creating conf\\wrapper.conf");
        // The directory is created before either branch runs, and a failed mkdirs surfaces as an
        // IOException.
        createDirectory(this.wrapperConf.getParentFile());

        BufferedWriter writer = null;
        try {
            // A missing file gets the full layout. An existing file is edited in place, so lines
            // outside the generated sections survive, such as the header, the footer and
            // set.JAVA_HOME. As a result JAVA_HOME is written only when the file is first created.
            if (!this.wrapperConf.exists()) {
                FileOutputStream fileOutputStream = new FileOutputStream(this.wrapperConf);
                writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
                writeFileContents("wrapper-header.txt", writer);
                writeJavaHome(writer, environment);
                // Each blank line separates two sections; %n yields the platform line separator.
                writer.write(String.format("%n"));
                writeAdditionalParameters(writer, environment);
                writer.write(String.format("%n"));
                writeJavaLibraryPath(writer, environment);
                writer.write(String.format("%n"));
                writeClasspath(writer, environment);
                writeFileContents("wrapper-footer.txt", writer);
                writer.flush();
                // flush pushes the buffered characters into the stream, and sync forces them to
                // the device before the stream is closed in finally.
                fileOutputStream.getFD().sync();
            } else {
                updateExistingWrapperConf(environment);
            }
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    private void updateExistingWrapperConf(Environment environment) throws IOException {
        // Existing wrapper.conf
        List<String> environmentList = FileUtils.readFileAsList(this.wrapperConf);
        // The sections are rendered into memory in the same order used for a new file, then passed
        // to updateProperties as one multi-line string.
        StringWriter writer = new StringWriter();
        writeAdditionalParameters(writer, environment);
        writer.write(String.format("%n"));
        writeJavaLibraryPath(writer, environment);
        writer.write(String.format("%n"));
        writeClasspath(writer, environment);
        FileUtils.writeListToFile(updateProperties(FILTER_PREFIXES, writer.toString(), environmentList),
                this.wrapperConf, false);
    }

    /**
     * Drops the lines of an existing wrapper.conf that start with one of the given prefixes and appends the new
     * properties.
     * 
     * @return updated wrapper.conf as a list of lines
     */
    private List<String> updateProperties(List<String> prefixes, String newProperties,
            List<String> existingEnvironmentList) {
        List<String> updatedFileList = new ArrayList<String>();
        for (String existingProperty : existingEnvironmentList) {
            boolean shouldAdd = true;
            // Find if the line starts with one of the prefixes we don't want.
            for (String prefix : prefixes) {
                // A line is dropped if it matches any prefix: for example
                // "wrapper.java.classpath.3=x" is removed while "set.JAVA_HOME=..." is kept.
                if (existingProperty.startsWith(prefix)) {
                    shouldAdd = false;
                }
            }
            if (shouldAdd) {
                updatedFileList.add(existingProperty);
            }
        }
        // Blank lines that earlier sections left at the end are dropped, so they do not pile up.
        while (!updatedFileList.isEmpty() && updatedFileList.get(updatedFileList.size() - 1).trim().isEmpty()) {
            updatedFileList.remove(updatedFileList.size() - 1);
        }
        // After trimming, one separator element is added, followed by the whole regenerated block
        // as a single list element containing embedded line breaks.
        updatedFileList.add(String.format("%n"));
        updatedFileList.add(newProperties);

        return updatedFileList;
    }

    private void writeWrapperArch() throws IOException {
        BufferedWriter writer = null;
        try {
            // The stream is opened unconditionally, so an existing arch file is overwritten on
            // every run.
            FileOutputStream fileOutputStream = new FileOutputStream(this.wrapperArch);
            writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream, "UTF-8"));
            // The X64 test matches the one in getArchitecture, so the arch file text agrees with
            // the bin subdirectory used in paths.
            if (this.vmArchitecture == VmArchitecture.X64) {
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

    private void writeJavaHome(Writer out, Environment environment) throws IOException {
        out.write(String.format("%n"));
        out.write(String.format("# Java Home%n"));
        // Written as the absolute path of the environment's Java home.
        out.write(String.format("set.JAVA_HOME=%s%n", environment.getJavaHome().getAbsolutePath()));
    }

    private void createDirectory(File directory) throws IOException {
        // The exists check comes first because mkdirs returns false for a directory that is
        // already there, which would otherwise be reported as a failure.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException(String.format("Unable to create directory '%s'", directory.getAbsolutePath()));
        }
    }

    private void writeAdditionalParameters(Writer out, Environment environment) throws IOException {
        // All four groups share one numbering sequence starting at 1. Example: the six fixed
        // properties take 1–6, two JVM options become 7 and 8, and one agent path then gets 9.
        int count = 1;
        out.write(String.format("# Java Additional Parameters%n"));
        // Fixed additional Java properties
        count = writeAdditionalParametersFromEntries(out, getFixedAdditionalProperties(), count);
        // Additional Java properties based on environment
        count = writeAdditionalParametersFromEntries(out, environment.getJavaOpts(), count);
        // Java AgentPath arguments
        for (String entry : environment.getAgentPaths()) {
            // Agent path and javaagent entries are always quoted, whatever their content.
            out.write(String.format("wrapper.java.additional.%d=\"-agentpath:%s\"%n", count++, entry));
        }
        // Java JavaAgent arguments
        for (String entry : environment.getJavaAgents()) {
            out.write(String.format("wrapper.java.additional.%d=\"-javaagent:%s\"%n", count++, entry));
        }
    }

    /**
     * Writes the entries as additional parameters, quoting those that contain a space or a percent sign.
     * 
     * @return the next parameter number
     */
    private int writeAdditionalParametersFromEntries(Writer out, List<String> entries, int count) throws IOException {
        for (String entry : entries) {
            // Example: "-Dwrapper.dump.port=-1" is written bare, while
            // "-Dcatalina.base=%CATALINA_BASE%" contains a percent sign and becomes
            // wrapper.java.additional.1="-Dcatalina.base=%CATALINA_BASE%".
            if (!entry.contains(SPACE) && !entry.contains(PERCENT_SIGN)) {
                out.write(String.format("wrapper.java.additional.%d=%s%n", count++, entry));
            } else {
                out.write(String.format("wrapper.java.additional.%d=\"%s\"%n", count++, entry));
            }
        }
        // The returned value is one past the last number used, so the caller continues the
        // sequence without gaps or repeats.
        return count;
    }

    private void writeJavaLibraryPath(Writer out, Environment environment) throws IOException {
        int count = 1;
        out.write(String.format("# Java Library Path%n"));
        for (String entry : getFixedJavaLibraryPaths()) {
            // The architecture bin directory is always entry 1 and environment entries follow from
            // 2; library path entries are never quoted.
            out.write(String.format("wrapper.java.library.path.%d=%s%n", count++, entry));
        }
        for (String entry : environment.getJavaLibraryPathEntries()) {
            out.write(String.format("wrapper.java.library.path.%d=%s%n", count++, entry));
        }
    }

    private List<String> getFixedAdditionalProperties() {
        // These are plain literals, not format strings, so each %CATALINA_BASE% reference is
        // written to the file exactly as shown.
        return Arrays.asList("-Dcatalina.base=%CATALINA_BASE%",
                "-Dcatalina.home=%CATALINA_HOME%",
                "-Djava.io.tmpdir=%CATALINA_BASE%\\temp",
                "-Djava.util.logging.manager=com.velrerix.tcserver.serviceability.logging.TcServerLogManager",
                "-Djava.util.logging.config.file=%CATALINA_BASE%\\conf\\logging.properties",
                "-Dwrapper.dump.port=-1");
    }

    private List<String> getFixedJavaLibraryPaths() {
        // In a format string %% produces one literal percent sign, so with X64 this yields
        // %CATALINA_BASE%\bin\winx86_64.
        return Arrays.asList(String.format("%%CATALINA_BASE%%\\bin\\%s", getArchitecture()));
    }

    private void writeClasspath(Writer out, Environment environment) throws IOException {
        int count = 1;
        out.write(String.format("# Java Classpath%n"));
        // Classpath order is the two wrapper jars first, then environment entries, then the two
        // fixed jars. With one environment entry, that entry is 3, bootstrap.jar is 4 and
        // tomcat-juli.jar is 5.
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
        return Arrays.asList("%CATALINA_HOME%\\bin\\bootstrap.jar", "%CATALINA_HOME%\\bin\\tomcat-juli.jar");
    }

    private List<String> getWrapperClassPathEntries() {
        return Arrays.asList(
                String.format("%%CATALINA_BASE%%\\bin\\%s\\wrapper.jar", getArchitecture()),
                String.format("%%CATALINA_BASE%%\\bin\\%s\\threaddumpwrapper.jar", getArchitecture()));
    }

    private void writeFileContents(String filename, BufferedWriter out) throws IOException {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(filename), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line terminators, so each line is rewritten with the platform
                // separator and the copied lines share the same line endings.
                out.write(String.format("%s%n", line));
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private String getArchitecture() {
        if (this.vmArchitecture == VmArchitecture.X64) {
            return "winx86_64";
        }
        return "win32";
    }

    @Override
    public Set<String> getModifiedFilePaths() {
        // A new set is built on each call, holding forward-slash paths relative to the instance
        // directory.
        Set<String> filePaths = new HashSet<String>();
        filePaths.add("conf/wrapper.conf");
        filePaths.add("conf/wrapper.arch");
        return filePaths;
    }
}
