/*
 * Drives one instance through version, start, status, info, list, thread-dump, destroy, restart,
 * stop and run in the order fixed by @Order. The tests share the static instance directory,
 * fixture and pid, so each later test depends on the state earlier ones left. The run helper
 * inserts the -i option after the command name and asserts the expected status.
 */
package com.velrerix.tcruntime.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts one real Tomcat on free localhost ports and runs the lifecycle commands on it in order.
 */
@TestMethodOrder(OrderAnnotation.class)
class LifecycleCommandsTest {

	/**
	 * static, so one directory holds the instance for the whole class.
	 */
	@TempDir
	static File instances;

	static InstanceFixture fixture;

	/**
	 * Set by start, replaced by restart; status and list compare against it.
	 */
	static String pid;

	@BeforeAll
	static void layOut() throws IOException {
		fixture = new InstanceFixture(instances, "one");
	}

	@AfterAll
	static void stopLeftOver() {
		// Stops with a zero timeout whatever a failed test left running; its exit status is
		// ignored.
		new TcServerTestSupport().run("stop", "-i", instances.getPath(), "--timeout", "0", "one");
	}

	/**
	 * Inserts "-i <instances>" after the command name, e.g. ("stop", "one") becomes ("stop", "-i",
	 * path, "one"); args must hold at least the command. A wrong status fails with both output
	 * streams as message.
	 */
	private static TcServerTestSupport run(int status, String... args) {
		TcServerTestSupport tcServer = new TcServerTestSupport();
		String[] all = new String[args.length + 2];
		all[0] = args[0];
		all[1] = "-i";
		all[2] = instances.getPath();
		System.arraycopy(args, 1, all, 3, args.length - 1);
		assertEquals(status, tcServer.run(all), tcServer.out() + tcServer.error());
		return tcServer;
	}

	private static String pidOf(String out) {
		// The first match's digits are returned; no match fails the test with the output as
		// message.
		Matcher matcher = Pattern.compile("unning as PID (\\d+)").matcher(out);
		assertTrue(matcher.find(), out);
		return matcher.group(1);
	}

	@Test
	@Order(1)
	void versionReportsTheToolAndTheInstanceRuntime() {
		assertTrue(run(0, "version").out().contains("tc Server version '" + System.getProperty("tcs.version") + "'"));
		assertTrue(run(0, "version", "one").out().contains("tc Runtime instance 'one' version '9.0.98'"));
	}

	@Test
	@Order(2)
	void commandsRefuseUnknownInstancesAndBadValues() {
		// Each exits with 1 before touching the instance: an unknown instance name, a negative
		// timeout and a surplus argument to list.
		assertTrue(run(1, "start", "other").error().contains("Instance 'other' is not a valid instance. Please select from the following: [one]"));
		assertTrue(run(1, "stop", "--timeout=-1", "one").error().contains("timeout must not be negative"));
		assertTrue(run(1, "list", "one").error().contains("Too many arguments"));
	}

	@Test
	@Order(3)
	void startReportsThePid() {
		// The PID printed by start is kept for the following tests.
		pid = pidOf(run(0, "start", "--wait", "2", "one").out());
	}

	@Test
	@Order(4)
	void statusSaysItRuns() {
		assertTrue(run(0, "status", "one").out().contains("Running Status:  Running as PID " + pid));
	}

	@Test
	@Order(5)
	void infoShowsTheDirectories() throws IOException {
		String out = run(0, "info", "one").out();
		assertTrue(out.contains("CATALINA_BASE:                     " + fixture.root.getCanonicalPath()), out);
		assertTrue(out.contains("JAVA_HOME:                         " + System.getProperty("java.home")), out);
	}

	@Test
	@Order(6)
	void listShowsTheInstanceWithItsStatus() {
		String out = run(0, "list").out();
		assertTrue(out.contains("  one Info:"), out);
		assertTrue(out.contains("Running as PID " + pid), out);
	}

	@Test
	@Order(7)
	void threadDumpAppendsJstackOutputToTheLog() throws IOException {
		assertTrue(run(0, "thread-dump", "one").out().contains("Wrote thread dump to log"));
		String log = new String(Files.readAllBytes(new File(fixture.root, "logs/threaddump.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log.startsWith("Thread dump 1 of 1"), log);
		assertTrue(log.contains("\"main\""), log);
	}

	@Test
	@Order(8)
	void destroyRefusesARunningInstance() {
		// With the instance running, destroy fails even with --no-prompt and the directory
		// remains.
		assertTrue(run(1, "destroy", "--no-prompt", "one").error().contains("Can not destroy a running instance."));
		assertTrue(fixture.root.isDirectory());
	}

	@Test
	@Order(9)
	void restartGivesANewPid() {
		// restart prints its stop before its start, and the new process must have a different PID.
		String out = run(0, "restart", "--timeout", "10", "--wait", "2", "one").out();
		assertTrue(out.startsWith("Instance stopped"), out);
		String newPid = pidOf(out);
		assertNotEquals(pid, newPid);
		pid = newPid;
	}

	@Test
	@Order(10)
	void stopStopsItAndASecondStopFails() throws IOException {
		assertTrue(run(0, "stop", "one").out().contains("Instance stopped"));
		assertTrue(run(0, "status", "one").out().contains("Running Status:  Not running"));
		assertTrue(run(1, "stop", "one").error().contains("'stop' command failed. Instance not running"));
		// catalina.sh empties a PID file that it cannot delete
		File pidFile = new File(fixture.root, "logs/tcserver.pid");
		// An empty PID file must still read as not running and stop must still fail; the file is
		// deleted afterwards so none is left.
		Files.write(pidFile.toPath(), new byte[0]);
		assertTrue(run(0, "status", "one").out().contains("Running Status:  Not running"));
		assertTrue(run(1, "stop", "one").error().contains("'stop' command failed. Instance not running"));
		assertTrue(pidFile.delete());
	}

	@Test
	@Order(11)
	void runRunsInTheForegroundWhereStatusAndStopSeeIt() throws Exception {
		// Builds a separate JVM running TcServer with this JVM's class path; each -D property is
		// inserted at index 1, right after the java path, so all of them precede -cp and the main
		// class.
		List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), TcServer.class.getName(), "run", "-i", instances.getPath(), "one"));
		for (String property : new String[] { "installation.directory", "runtime.directory", "runtimes.directory",
				"default.instance.directory", "tcs.version" }) {
			command.add(1, "-D" + property + "=" + System.getProperty(property));
		}
		// run is its own process, since stop signals the PID that run records
		Process foreground = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(instances, "run.log")).start();
		// Tomcat opens its shutdown port once started
		for (int i = 0; ; i++) {
			// Polls the shutdown port every 100 ms; after 300 failed retries, about 30 seconds,
			// the last connection error is thrown.
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), fixture.shutdownPort)) {
				break;
			} catch (IOException e) {
				if (i == 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		assertTrue(run(0, "status", "one").out().contains("Running Status:  Running as PID "));
		assertTrue(run(0, "stop", "one").out().contains("Instance stopped"));
		// stop must end the foreground process within 30 seconds.
		assertTrue(foreground.waitFor(30, TimeUnit.SECONDS));
		String[] catalinaOfThisBase = { "pgrep", "-f", "catalina.base=" + fixture.root.getCanonicalPath() };
		// pgrep exits with 1 when no process matches, so this waits up to about 30 seconds for
		// every catalina process of this base to go.
		for (int i = 0; new ProcessBuilder(catalinaOfThisBase).start().waitFor() != 1; i++) {
			assertTrue(i < 300, "a catalina process of the instance is left");
			Thread.sleep(100);
		}
	}
}
