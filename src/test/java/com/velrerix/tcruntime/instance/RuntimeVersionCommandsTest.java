/*
 * Tests modify-version and upgrade on an instance pinned to 9.0.98. They use a runtimes directory
 * built once for the class, in which tomcat-9.0.98 is empty and tomcat-9.0.99 is a real copy of
 * the installation's 9.0.98, so only the newer name can actually run. Each test gets a new
 * instances directory with instance "one" and its .layout file. The tests then check what the
 * command printed, the pinned path in conf/tomcat.version and, for upgrade, whether the instance
 * starts on the new runtime.
 */
package com.velrerix.tcruntime.instance;

import static com.velrerix.tcruntime.instance.TcServerTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * modify-version and upgrade on an instance laid out by hand (pinned to 9.0.98), with a runtimes
 * directory holding tomcat-9.0.98 and a copy of it named tomcat-9.0.99.
 */
class RuntimeVersionCommandsTest {

	/**
	 * Static so the runtimes are copied once in copyRuntime and shared by all tests.
	 */
	@TempDir
	static File runtimes;

	@TempDir
	File temp;

	/**
	 * Reassigned in layOut before each test, under that test's own temporary directory.
	 */
	File instances;

	@BeforeAll
	static void copyRuntime() throws IOException {
		// An empty directory is enough for 9.0.98 to count as an available version, as the error
		// message in modifyVersionRefusesAVersionThatIsNotThere shows.
		Files.createDirectories(new File(runtimes, "tomcat-9.0.98").toPath());
		Path source = new File(System.getProperty("runtimes.directory"), "tomcat-9.0.98").toPath();
		Path target = new File(runtimes, "tomcat-9.0.99").toPath();
		// Files.walk visits a directory before its contents, so each target directory is created
		// before anything is copied into it.
		try (Stream<Path> files = Files.walk(source)) {
			// Casting the method reference to Iterable lets a plain for-each loop be used, so
			// Files.copy can throw IOException out of the method, which a forEach lambda could
			// not.
			for (Path file : (Iterable<Path>) files::iterator) {
				// Moves each path from source to target, e.g. source/bin/setenv.sh becomes
				// tomcat-9.0.99/bin/setenv.sh; COPY_ATTRIBUTES keeps file permissions, so scripts
				// stay executable.
				Files.copy(file, target.resolve(source.relativize(file).toString()), StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
	}

	@BeforeEach
	void layOut() throws IOException {
		instances = new File(temp, "instances");
		// Writes "separate" into .layout at the root of instance "one", which the upgrade test
		// expects to see carried over.
		write(new File(new InstanceFixture(instances, "one").root, ".layout"), "separate");
	}

	private static void write(File file, String content) throws IOException {
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void modifyVersionPinsTheInstanceToAnotherLocalRuntime() throws IOException {
		// Expects tomcat.version to hold the absolute path of tomcat-9.0.99 and
		// instance-configuration.properties to record version=9.0.99.
		TcServerTestSupport tcServer = run(0, "modify-version", "one", "-i", instances.getPath(), "-r", runtimes.getPath(), "-v", "9.0.99");
		assertTrue(tcServer.out().contains("Configuring instance 'one' to use tc Runtime 9.0.99"));
		assertEquals(new File(runtimes, "tomcat-9.0.99").getAbsolutePath(), read(new File(instances, "one/conf/tomcat.version")));
		assertTrue(read(new File(instances, "one/conf/instance-configuration.properties")).contains("version=9.0.99"));
	}

	@Test
	void modifyVersionRefusesAVersionThatIsNotThere() throws IOException {
		TcServerTestSupport tcServer = run(1, "modify-version", "one", "-i", instances.getPath(), "-r", runtimes.getPath(), "-v", "9.0.97");
		// The valid versions listed come from the directories under runtimes, which here are
		// 9.0.98 and 9.0.99.
		assertTrue(tcServer.error().contains("Version '9.0.97' is not a valid version. Please select from the following: [9.0.98, 9.0.99]."));
		// The refused change leaves the pin at 9.0.98.
		assertEquals("9.0.98", read(new File(instances, "one/conf/tomcat.version")));
	}

	@Test
	void upgradedInstanceStartsOnTheNewerRuntime() throws IOException {
		File upgraded = new File(temp, "upgraded");
		Files.createDirectories(upgraded.toPath());
		// Removes .layout from the source instance, yet the upgraded copy is still expected to
		// contain "separate".
		Files.delete(new File(instances, "one/.layout").toPath());
		// Upgrades into a separate directory, so the result is read from upgraded/one.
		run(0, "upgrade", new File(instances, "one").getPath(), "-i", upgraded.getPath(), "-r", runtimes.getPath(), "-v", "9.0.99");
		File root = new File(upgraded, "one");
		assertEquals(new File(runtimes, "tomcat-9.0.99").getAbsolutePath(), read(new File(root, "conf/tomcat.version")));
		assertEquals("separate", read(new File(root, ".layout")));
		// setenv.sh must stay executable after the upgrade, or the start below could not use it.
		assertTrue(new File(root, "bin/setenv.sh").canExecute());
		try {
			// The start sits in the try so the finally always stops the instance, even when an
			// assertion fails.
			run(0, "start", "-i", upgraded.getPath(), "--wait", "2", "one");
			String out = run(0, "info", "-i", upgraded.getPath(), "one").out();
			// info pads its labels, so the spacing must match exactly; the canonical path is used
			// because info reports CATALINA_HOME resolved.
			assertTrue(out.contains("CATALINA_HOME:                     " + new File(runtimes, "tomcat-9.0.99").getCanonicalPath()), out);
		} finally {
			run(0, "stop", "-i", upgraded.getPath(), "one");
		}
	}

	@Test
	void upgradeRefusesAnUnknownVersion() {
		// -i temp is where a copy would go; after the refusal there must be no temp/one.
		TcServerTestSupport tcServer = run(1, "upgrade", new File(instances, "one").getPath(), "-i", temp.getPath(), "-r", runtimes.getPath(), "-v", "9.0.97");
		assertTrue(tcServer.error().contains("The instance's version, '9.0.97', is not available in this installation. Please re-run the upgrade and specify a version from the following: 9.0.98, 9.0.99"));
		assertFalse(new File(temp, "one").exists());
	}

	@Test
	void anUnpinnedInstanceIsUpgradedInPlaceToTheGivenVersion() throws IOException {
		// With tomcat.version gone the instance is not pinned, and upgrade pins it to the -v
		// version.
		Files.delete(new File(instances, "one/conf/tomcat.version").toPath());
		// -i is the instance's own parent, so the upgrade happens in place.
		TcServerTestSupport tcServer = run(0, "upgrade", new File(instances, "one").getPath(), "-i", instances.getPath(), "-r", runtimes.getPath(), "-v", "9.0.99");
		assertTrue(tcServer.out().contains("Instance 'one' is not pinned to a tc Runtime version. It will be pinned to version 9.0.99."));
		assertEquals(new File(runtimes, "tomcat-9.0.99").getAbsolutePath(), read(new File(instances, "one/conf/tomcat.version")));
	}
}
