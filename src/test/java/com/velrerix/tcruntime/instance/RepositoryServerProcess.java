package com.velrerix.tcruntime.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs stubs/RepositoryServer.java: makes the repository's files, then serves them on a free
 * localhost port until stopped.
 */
public final class RepositoryServerProcess {

	private final Process server;

	public final int port;

	/**
	 * @param makeArguments the arguments of the making run, e.g. "--make", the archive and the repository
	 */
	RepositoryServerProcess(Path repository, File makeLog, String... makeArguments) throws Exception {
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		List<String> make = new ArrayList<String>(Arrays.asList(java, "stubs/RepositoryServer.java"));
		make.addAll(Arrays.asList(makeArguments));
		assertEquals(0, new ProcessBuilder(make).redirectErrorStream(true).redirectOutput(makeLog).start().waitFor());
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new ProcessBuilder(java, "stubs/RepositoryServer.java", repository.toString(), String.valueOf(port))
				.redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8)).readLine();
		assertTrue(line != null && line.startsWith("Serving"), line);
	}

	/**
	 * Serves, as the template repository, one template of the given name that holds a README.txt.
	 */
	public static RepositoryServerProcess servingTemplate(Path directory, String name) throws Exception {
		Path source = directory.resolve("source");
		Files.write(Files.createDirectories(source.resolve(name)).resolve("README.txt"), name.getBytes(StandardCharsets.UTF_8));
		return new RepositoryServerProcess(directory, new File("target/" + name + "-repository-make.log"), "--make-templates",
				source.toString(), directory.toString(), System.getProperty("tcs.version"));
	}

	public void stop() throws InterruptedException {
		server.destroy();
		server.waitFor();
	}
}
