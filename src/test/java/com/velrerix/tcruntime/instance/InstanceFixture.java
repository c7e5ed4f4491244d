/*
 * Lays out a test instance: the constructor creates the directories and marker, copies the first
 * tomcat-* runtime's conf/ files, rewrites server.xml onto two free ports and writes the version
 * and setenv files; the public fields give tests the root and ports.
 */
package com.velrerix.tcruntime.instance;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Lays out an instance by hand: the marker file, Tomcat's conf/ from the installation's runtime
 * with free localhost ports, conf/tomcat.version, bin/setenv.sh (JAVA_HOME, CATALINA_PID) and the
 * empty logs/, temp/, webapps/ and work/ directories.
 */
public final class InstanceFixture {

	public final File root;
	public final int shutdownPort;
	public final int httpPort;

	public InstanceFixture(File instancesDirectory, String name) throws IOException {
		root = new File(instancesDirectory, name);
		for (String directory : new String[] { "bin", "conf", "logs", "temp", "webapps", "work" }) {
			Files.createDirectories(new File(root, directory).toPath());
		}
		// createFile fails if the marker already exists, so each fixture needs a name not yet used
		// in the directory.
		Files.createFile(new File(root, ".tc-runtime-instance").toPath());
		File runtime = findRuntime();
		try (Stream<Path> files = Files.list(new File(runtime, "conf").toPath())) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, new File(root, "conf/" + file.getFileName()).toPath());
			}
		}
		shutdownPort = TcServerTestSupport.freePort();
		httpPort = TcServerTestSupport.freePort();
		Path serverXml = new File(root, "conf/server.xml").toPath();
		String server = new String(Files.readAllBytes(serverXml), StandardCharsets.UTF_8)
				.replace("port=\"8005\"", "port=\"" + shutdownPort + "\"")
				.replace("port=\"8080\"", "port=\"" + httpPort + "\" address=\"127.0.0.1\"");
		write("conf/server.xml", server);
		// A runtime directory named tomcat-9.0.98, for example, writes 9.0.98.
		write("conf/tomcat.version", runtime.getName().substring("tomcat-".length()));
		write("bin/setenv.sh", String.format("JAVA_HOME=\"%s\"%nCATALINA_PID=\"$CATALINA_BASE/logs/tcserver.pid\"%n",
				System.getProperty("java.home")));
	}

	private static File findRuntime() {
		// listFiles gives no order, so with several runtimes any one may be chosen; with none,
		// indexing throws ArrayIndexOutOfBoundsException.
		File[] runtimes = new File(System.getProperty("runtimes.directory")).listFiles((dir, n) -> n.startsWith("tomcat-"));
		return runtimes[0];
	}

	private void write(String path, String content) throws IOException {
		Files.write(new File(root, path).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}
}
