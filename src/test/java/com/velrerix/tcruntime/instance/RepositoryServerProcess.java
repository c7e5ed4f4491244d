package com.velrerix.tcruntime.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs stubs/RepositoryServer.java: makes the repository's files, then serves them on a free
 * localhost port until stopped.
 */
final class RepositoryServerProcess {

	private final Process server;

	final int port;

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

	void stop() throws InterruptedException {
		server.destroy();
		server.waitFor();
	}
}
