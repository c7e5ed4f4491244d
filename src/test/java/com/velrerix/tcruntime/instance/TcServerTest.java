/*
 * Checks the help output, the exit status for wrong options, unknown commands and no command, and
 * the status of test-java.
 */
package com.velrerix.tcruntime.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TcServerTest {

	/**
	 * JUnit builds a new test instance for each method, so these captured streams start empty in
	 * every test.
	 */
	private final TcServerTestSupport tcServer = new TcServerTestSupport();

	@Test
	void helpPrintsTheSummaryOfTheCommandGroups() {
		assertEquals(0, tcServer.run("help"));
		assertTrue(tcServer.out().startsWith("Usage: tcserver <command>"), tcServer.out());
		assertTrue(tcServer.out().contains("General Commands:"));
		assertTrue(tcServer.out().contains("help"));
	}

	@Test
	void helpOfACommandPrintsItsUsage() {
		assertEquals(0, tcServer.run("help", "help"));
		assertTrue(tcServer.out().contains("--help"), tcServer.out());
	}

	@Test
	void wrongUsesOfHelpAndUnknownCommandsExitWithOne() {
		assertEquals(1, tcServer.run("help", "-x"));
		assertTrue(tcServer.error().startsWith("Unknown option -x"));
		// New supports are used for later runs because the first one's buffers already hold the
		// output of help -x.
		assertEquals(1, new TcServerTestSupport().run("help", "nothing"));
		TcServerTestSupport unknown = new TcServerTestSupport();
		assertEquals(1, unknown.run("nothing"));
		assertTrue(unknown.error().contains("The tc Server commands are:"));
		// With no arguments at all the exit status is also 1.
		assertEquals(1, new TcServerTestSupport().run());
	}

	@Test
	void testJavaExitsWithSixtySeven() {
		// test-java reports its result only through exit status 67.
		assertEquals(67, tcServer.run("test-java"));
	}
}
