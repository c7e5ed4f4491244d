/*
 * Tests TcJavaVersionTester by launching its main with the running JVM's java binary and class
 * path. The run helper passes the given arguments, collects stdout and stderr together into
 * output, and returns the exit code. Each test then checks exit codes and the printed text.
 */
package com.velrerix.tcruntime.instance.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.jupiter.api.Test;

/**
 * Runs TcJavaVersionTester's main in a second JVM, as the launch scripts do.
 */
class TcJavaVersionTesterTest {

	/**
	 * Holds the trimmed text of the latest run only, so a test must check it straight after the
	 * run it belongs to.
	 */
	private String output;

	private int run(String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
				TcJavaVersionTester.class.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The "\A" delimiter makes next() return the whole stream as one token. Reading it before
		// waitFor keeps the child from stalling on a full pipe.
		try (Scanner scanner = new Scanner(process.getInputStream(), StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
			// A run that prints nothing has no token, hence the empty-string fallback.
			output = scanner.hasNext() ? scanner.next().trim() : "";
		}
		return process.waitFor();
	}

	@Test
	void minVersionComparesOldAndNewVersionStyles() throws Exception {
		assertEquals(0, run("--minVersion", "1.8"));
		assertEquals(1, run("--minVersion", "999"));
		// Only this last run's output is checked by the next line.
		assertEquals(1, run("--minVersion", "eight"));
		assertEquals("Usage: TcJavaVersionTester --minVersion X", output);
	}

	@Test
	void versionAsIntegerDropsTheLegacyPrefix() throws Exception {
		assertEquals(0, run("--getVersionAsInteger"));
		// For example, "1.8" becomes "8", while "17" stays "17".
		assertEquals(System.getProperty("java.specification.version").replaceFirst("^1\\.", ""), output);
	}
}
