/*
 * Runs the runtime commands in this JVM through TcServerTestSupport against one repository
 * process, started once for the class and found through the runtimeRepositoryName system property.
 * The listing tests check the printed text. The failure test points the property at a dead address
 * and puts it back afterwards. The removal tests build runtime and instance directories under a
 * fresh temporary directory for each test, and one test checks how Runtime orders and compares
 * values directly.
 */
package com.velrerix.tcruntime.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrerix.tcruntime.instance.internal.runtimes.Runtime;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionFactory;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * list-runtimes and remove-runtime, the remote listing against stubs/RepositoryServer.java on
 * localhost.
 */
class RuntimeRepositoryCommandsTest {

	/**
	 * System property the commands read to find the remote runtime repository; set before any test
	 * runs and cleared after the last.
	 */
	private static final String REPOSITORY_SETTING = "runtimeRepositoryName";

	/**
	 * Shared by every test in the class; its port is only known once the process is running.
	 */
	private static RepositoryServerProcess server;

	@TempDir
	Path temp;

	@BeforeAll
	static void startRepository(@TempDir Path repository) throws Exception {
		// Builds a repository from the 9.0.98 archive into a temporary directory JUnit keeps for
		// the whole class, logging the build under target.
		server = new RepositoryServerProcess(repository, new File("target/repository-make.log"), "--make",
				"target/archives/tomcat-9.0.98.tar.gz", repository.toString());
		// The URL uses whatever port the process reports, so tests never depend on a fixed port.
		System.setProperty(REPOSITORY_SETTING, "http://localhost:" + server.port);
	}

	@AfterAll
	static void stopRepository() throws InterruptedException {
		// Cleared before stopping so no later test class inherits a URL whose server is gone.
		System.clearProperty(REPOSITORY_SETTING);
		server.stop();
	}

	@Test
	void listRuntimesLocalShowsTheInstallationsRuntime() {
		TcServerTestSupport tcServer = new TcServerTestSupport();
		// --local lists only the installation's own runtimes, so 9.0.98 must show up there without
		// the repository being involved.
		assertEquals(0, tcServer.run("list-runtimes", "--local"), tcServer.error());
		assertTrue(tcServer.out().contains("Local tc Runtimes:"), tcServer.out());
		assertTrue(tcServer.out().contains("9.0.98"), tcServer.out());
	}

	@Test
	void listRuntimesShowsTheServedRuntimeMarkedInstalled() throws IOException {
		// An empty tomcat-9.0.98 directory in the runtimes directory given by -r is enough for the
		// served 9.0.98 to be marked "- INSTALLED".
		Files.createDirectory(temp.resolve("tomcat-9.0.98"));
		TcServerTestSupport tcServer = new TcServerTestSupport();
		assertEquals(0, tcServer.run("list-runtimes", "-r", temp.toString()), tcServer.error());
		assertTrue(tcServer.out().contains("Available tc Runtimes:"), tcServer.out());
		assertTrue(tcServer.out().contains("9.0.98 - INSTALLED"), tcServer.out());
	}

	@Test
	void listRuntimesFailsWhenTheRepositoryDoesNotAnswer() throws IOException {
		// Saved so the finally block can restore the shared repository URL for the other tests.
		String location = System.getProperty(REPOSITORY_SETTING);
		// Port 0 asks for any free port; closing the socket at the end of the try frees it again,
		// so the URL points at a port where nothing listens and the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(REPOSITORY_SETTING, "http://localhost:" + socket.getLocalPort() + "/closed");
		}
		try {
			TcServerTestSupport tcServer = new TcServerTestSupport();
			// No -r or --local, so the command goes to the repository; exit status 1 and an error
			// that carries the connection error's message.
			assertEquals(1, tcServer.run("list-runtimes"));
			assertTrue(tcServer.error().contains("'list-runtimes' command failed."), tcServer.error());
			assertTrue(tcServer.error().contains("Connection refused"), tcServer.error());
		} finally {
			System.setProperty(REPOSITORY_SETTING, location);
		}
	}

	@Test
	void runtimesOfOneVersionCompareAsTheirUrlsAndFlagsDo() throws Exception {
		Version version = VersionFactory.makeVersion("9.0.98");
		URL url = new URL("http://localhost/tomcat-9.0.98.zip");
		Runtime remote = new Runtime(version, url);
		Runtime installed = new Runtime(version, url, true);
		Runtime withoutUrl = new Runtime(version, null);
		// Swapping the operands of compareTo must flip the sign, e.g. -1 one way and 1 the other,
		// even though the two runtimes differ only in the installed flag.
		assertEquals(-Integer.signum(remote.compareTo(installed)), Integer.signum(installed.compareTo(remote)));
		// Two runtimes with the same version and a null URL compare as 0, so a missing URL does
		// not break ordering.
		assertEquals(0, withoutUrl.compareTo(new Runtime(version, null)));
		// Same version, but one has a URL and the other none, so they are not equal.
		assertFalse(remote.equals(withoutUrl));
	}

	@Test
	void removeRuntimeDeletesARuntimeNoInstanceUses() throws IOException {
		// -r is given the parent of tomcat-9.0.97 and -i an empty instances directory, so no
		// instance refers to the runtime; --no-prompt skips the confirmation question.
		Path runtime = Files.createDirectories(temp.resolve("runtimes/tomcat-9.0.97"));
		Path instances = Files.createDirectories(temp.resolve("instances"));
		TcServerTestSupport tcServer = new TcServerTestSupport();
		assertEquals(0, tcServer.run("remove-runtime", "9.0.97", "-r", runtime.getParent().toString(), "-i",
				instances.toString(), "--no-prompt"), tcServer.error());
		assertTrue(tcServer.out().contains("Removing runtime"), tcServer.out());
		assertFalse(Files.exists(runtime));
	}

	@Test
	void removeRuntimeRefusesARuntimeAnInstanceUses() throws IOException {
		Path runtime = Files.createDirectories(temp.resolve("runtimes/tomcat-9.0.97"));
		// Lays out instances/used/conf so "used" looks like an instance.
		Path instance = Files.createDirectories(temp.resolve("instances/used/conf"));
		// resolveSibling of conf puts the .tc-runtime-instance marker at instances/used, the
		// instance root.
		Files.createFile(instance.resolveSibling(".tc-runtime-instance"));
		// tomcat.version holds the runtime's full path, which pins the instance to 9.0.97.
		Files.write(instance.resolve("tomcat.version"), runtime.toString().getBytes(StandardCharsets.UTF_8));
		TcServerTestSupport tcServer = new TcServerTestSupport();
		assertEquals(1, tcServer.run("remove-runtime", "9.0.97", "-r", runtime.getParent().toString(), "-i",
				temp.resolve("instances").toString(), "--no-prompt"));
		// The output has to name the instance "used" and say that the runtime is in use.
		assertTrue(tcServer.out().contains("used") && tcServer.out().contains("in use"), tcServer.out());
		assertTrue(tcServer.error().contains("it is in use by at least one instance"), tcServer.error());
		// After the refusal the runtime directory must still be there.
		assertTrue(Files.isDirectory(runtime));
	}
}
