/*
 * Runs the get-property, logs, support-bundle and destroy commands through TcServerTestSupport
 * against a fresh fixture instance per test, checking exit status and the captured output and
 * error text.
 */
package com.velrerix.tcruntime.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The instance tools on a stopped instance laid out by hand.
 */
class InstanceToolsTest {

	/**
	 * JUnit gives each test its own temporary directory and test instance, so destroy in one test
	 * cannot affect another.
	 */
	@TempDir
	File instances;

	InstanceFixture fixture;

	final TcServerTestSupport tcServer = new TcServerTestSupport();

	@BeforeEach
	void layOut() throws IOException {
		fixture = new InstanceFixture(instances, "one");
		// catalina.out gives logs and support-bundle a known file to report.
		Files.write(new File(fixture.root, "logs/catalina.out").toPath(), "started".getBytes());
	}

	@Test
	void getPropertyPrintsMatchingKeysOfCatalinaProperties() {
		// Two -p patterns: status is 0 because one matches, though "none" matches nothing, and the
		// output starts with the matched value.
		assertEquals(0, tcServer.run("get-property", "-i", instances.getPath(), "-p", "tomcat.util.buf.*", "-p", "none", "one"));
		assertTrue(tcServer.out().startsWith("true"), tcServer.out());
		// The command must also have written its own log into the instance.
		assertTrue(new File(fixture.root, "logs/tcruntime-instance.log").isFile());
	}

	@Test
	void getPropertyFailsWhenNothingMatches() {
		assertEquals(1, tcServer.run("get-property", "-i", instances.getPath(), "-p", "none", "one"));
		assertTrue(tcServer.error().contains("'get-property' command failed. No properties found"));
	}

	@Test
	void logsListsTheFilesOfTheLogsDirectory() throws IOException {
		assertEquals(0, tcServer.run("logs", "-i", instances.getPath(), "one"));
		assertEquals(String.format("Log files in '%s'%n  catalina.out%n", new File(fixture.root, "logs").getCanonicalPath()),
				tcServer.out());
	}

	@Test
	void supportBundleZipsTheSelectedLogsAndConfFiles() throws IOException {
		assertEquals(0, tcServer.run("support-bundle", "-i", instances.getPath(), "--include", "*.xml", "--include", "*.out",
				"--exclude", "web.xml", "one"));
		// The bundle path is whatever follows the fixed prefix on the single output line.
		String bundle = tcServer.out().trim().substring("Wrote support bundle to ".length());
		List<String> names = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(bundle)) {
			for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
				// Entry names carry a leading directory, stripped so names are relative to the
				// instance root.
				names.add(entry.getName().substring(entry.getName().indexOf('/') + 1));
			}
		}
		assertTrue(names.contains("logs/catalina.out"), names.toString());
		assertTrue(names.contains("conf/server.xml"), names.toString());
		assertFalse(names.contains("conf/web.xml"), names.toString());
		// catalina.properties matches neither include, and web.xml is removed by --exclude
		// although it matches *.xml.
		assertFalse(names.contains("conf/catalina.properties"), names.toString());
	}

	@Test
	void destroyRemovesAStoppedInstanceWithoutPrompt() {
		assertEquals(0, tcServer.run("destroy", "-i", instances.getPath(), "--no-prompt", "one"));
		assertTrue(tcServer.out().endsWith(String.format("Instance destroyed%n")), tcServer.out());
		assertFalse(fixture.root.exists());
	}

	@Test
	void destroyWithoutConsoleAsksForNoPrompt() {
		assertEquals(1, tcServer.run("destroy", "-i", instances.getPath(), "one"));
		// The command gets no console under the test, so without --no-prompt it refuses and the
		// instance stays.
		assertTrue(tcServer.error().contains("No console found. Please run again with a console or use --no-prompt."));
		assertTrue(fixture.root.isDirectory());
	}
}
