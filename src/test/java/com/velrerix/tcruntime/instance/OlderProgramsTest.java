/*
 * Runs TcRuntimeInstance and TcRuntimeAdmin in this JVM, overriding exit to throw
 * TcServerTestSupport.Exit, which exitStatus catches to read the status. TcQuickstartRunner runs
 * as a child JVM fed its answers on standard input.
 */
package com.velrerix.tcruntime.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrerix.tcruntime.instance.internal.Command;
import com.velrerix.tcruntime.instance.internal.gettemplate.GetTemplateCommandFactory;
import com.velrerix.tcruntime.instance.internal.list.ListCommandFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The older programs: TcRuntimeInstance and TcRuntimeAdmin through their run paths, and
 * TcQuickstartRunner in a second JVM answered through standard input.
 */
class OlderProgramsTest {

	@TempDir
	Path directory;

	/**
	 * Captures output of the in-process programs; error accumulates across runs within a test.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private final ByteArrayOutputStream error = new ByteArrayOutputStream();

	@Test
	void tcRuntimeInstanceListsTheInstancesOfADirectory() throws Exception {
		new InstanceFixture(directory.toFile(), "listed");
		PrintStream outStream = new PrintStream(out, true);
		PrintStream originalOut = System.out;
		System.setOut(outStream);
		Map<String, Command> commands;
		try {
			// the command prints to the System.out of its creation
			commands = Collections.singletonMap("list", new ListCommandFactory().create());
		} finally {
			// Restored in finally so a failing factory does not leave the test JVM's System.out
			// redirected.
			System.setOut(originalOut);
		}
		// outStream is the stream the list command captured, so the program's and the command's
		// output both land in out.
		TcRuntimeInstance tcRuntimeInstance = new TcRuntimeInstance(commands, outStream, new PrintStream(error, true)) {
			@Override
			protected void exit(int code) {
				throw new TcServerTestSupport.Exit(code);
			}
		};
		// Lists the directory holding the fixture created above, whose name must appear in the
		// output.
		assertEquals(0, exitStatus(() -> tcRuntimeInstance.run(new String[] { "list", "-i", directory.toString() })));
		assertTrue(out.toString().contains("listed Info:"), out.toString());
	}

	@Test
	void tcRuntimeAdminInstallsATemplateFromADirectory() throws Exception {
		File templates = Files.createDirectory(directory.resolve("templates")).toFile();
		Map<String, Command> commands = Collections.singletonMap("get-template", new GetTemplateCommandFactory().create());
		TcRuntimeAdmin tcRuntimeAdmin = new TcRuntimeAdmin(commands, new PrintStream(out, true), new PrintStream(error, true)) {
			@Override
			protected void exit(int code) {
				throw new TcServerTestSupport.Exit(code);
			}
		};
		// -e names the directory to install into; the template comes from the project's nio
		// template directory.
		assertEquals(0, exitStatus(() -> tcRuntimeAdmin.run(new String[] { "get-template", "-e", templates.getPath(),
				new File("src/main/templates/nio").getAbsolutePath() })), error.toString());
		assertTrue(new File(templates, "nio/conf/server-fragment.xml").isFile());
		// An unknown command exits with 1 and prints the available commands to error.
		assertEquals(1, exitStatus(() -> tcRuntimeAdmin.run(new String[] { "nothing" })));
		assertTrue(error.toString().contains("The tc Runtime Admin commands are:"));
	}

	@Test
	void tcQuickstartRunnerCreatesTheInstanceItIsAnsweredFor() throws Exception {
		String installation = System.getProperty("installation.directory");
		ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dinstallation.directory=" + installation, "-Druntime.directory=" + System.getProperty("runtime.directory"),
				"-Druntimes.directory=" + System.getProperty("runtimes.directory"),
				"-Ddefault.instance.directory=" + directory, "-cp", System.getProperty("java.class.path"),
				TcQuickstartRunner.class.getName()).redirectErrorStream(true);
		// The child gets this JVM's JAVA_HOME and installation, runtime and runtimes directories,
		// with the temporary directory as default instance directory.
		builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
		Process process = builder.start();
		try (OutputStream answers = process.getOutputStream()) {
			// Three answer lines: the instance directory, the name quick and N; closing the stream
			// ends the child's input.
			answers.write(String.format("%s%nquick%nN%n", directory).getBytes(StandardCharsets.UTF_8));
		}
		// All output is read before waitFor, so the child cannot block on a full pipe; the text
		// also serves as failure message.
		String output = new String(readAll(process), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), output);
		File root = directory.resolve("quick").toFile();
		assertTrue(new File(root, "conf/tcserver.keystore").isFile(), output);
		// The created instance must list the nio and nio-ssl templates as entries 2 and 3.
		assertTrue(Files.readAllLines(new File(root, "conf/instance-configuration.properties").toPath()).containsAll(
				Arrays.asList("template.2=nio", "template.3=nio-ssl")), output);
	}

	private static byte[] readAll(Process process) throws Exception {
		// Reads the merged output in 8 KB chunks until end of stream.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = process.getInputStream().read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toByteArray();
	}

	private static int exitStatus(Runnable run) {
		try {
			run.run();
			// A program that returns instead of calling exit fails the test.
			throw new IllegalStateException("returned without exiting");
		} catch (TcServerTestSupport.Exit exit) {
			return exit.status;
		}
	}
}
