package com.velrerix.tcruntime.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * modify-version on an instance laid out by hand, with a runtimes directory holding tomcat-9.0.98
 * and tomcat-9.0.99.
 */
class RuntimeVersionCommandsTest {

	@TempDir
	File temp;

	File instances;

	File runtimes;

	@BeforeEach
	void layOut() throws IOException {
		instances = new File(temp, "instances");
		runtimes = new File(temp, "runtimes");
		Files.createDirectories(new File(runtimes, "tomcat-9.0.98").toPath());
		Files.createDirectories(new File(runtimes, "tomcat-9.0.99").toPath());
		InstanceFixture fixture = new InstanceFixture(instances, "one");
		write(new File(fixture.root, ".layout"), "separate");
	}

	private TcServerTestSupport run(int status, String... args) {
		TcServerTestSupport tcServer = new TcServerTestSupport();
		assertEquals(status, tcServer.run(args), tcServer.out() + tcServer.error());
		return tcServer;
	}

	private static void write(File file, String content) throws IOException {
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void modifyVersionPinsTheInstanceToAnotherLocalRuntime() throws IOException {
		TcServerTestSupport tcServer = run(0, "modify-version", "one", "-i", instances.getPath(), "-r", runtimes.getPath(), "-v", "9.0.99");
		assertTrue(tcServer.out().contains("Configuring instance 'one' to use tc Runtime 9.0.99"));
		assertEquals(new File(runtimes, "tomcat-9.0.99").getAbsolutePath(), read(new File(instances, "one/conf/tomcat.version")));
		assertTrue(read(new File(instances, "one/conf/instance-configuration.properties")).contains("version=9.0.99"));
	}

	@Test
	void modifyVersionRefusesAVersionThatIsNotThere() throws IOException {
		TcServerTestSupport tcServer = run(1, "modify-version", "one", "-i", instances.getPath(), "-r", runtimes.getPath(), "-v", "9.0.97");
		assertTrue(tcServer.error().contains("Version '9.0.97' is not a valid version. Please select from the following: [9.0.98, 9.0.99]."));
		assertEquals("9.0.98", read(new File(instances, "one/conf/tomcat.version")));
	}
}
