/*
 * Runs create through TcServerTestSupport into a fresh instances directory and checks the files it
 * writes. One test starts the instance and checks that it answers HTTP on the port given as a
 * property. Other tests cover the refusals: an unknown template, an existing name, a placeholder
 * without a value and a cycle of properties. The rest cover deploying a war, non-ASCII environment
 * properties, and a local template used alongside a downloaded one.
 */
package com.velrerix.tcruntime.instance.internal.create;

import static com.velrerix.tcruntime.instance.TcServerTestSupport.create;
import static com.velrerix.tcruntime.instance.TcServerTestSupport.freePort;
import static com.velrerix.tcruntime.instance.TcServerTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrerix.tcruntime.instance.RepositoryServerProcess;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * create through TcServer, from the shipped templates base and nio.
 */
class CreateCommandTest {

	/**
	 * A new instances directory for each test.
	 */
	@TempDir
	File instances;

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(instances, path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void createdInstanceStartsAndAnswersOnThePortGivenWithProperty() throws Exception {
		int port = freePort();
		// The port reaches the output, catalina.properties and, as the ${nio.http.port}
		// placeholder, server.xml.
		assertTrue(create(0, instances, "-p", "nio.http.port=" + port, "one").out().contains("NIO connector on port " + port));
		assertTrue(read("one/conf/server.xml").contains("port=\"${nio.http.port}\""));
		assertTrue(read("one/conf/catalina.properties").contains("nio.http.port=" + port));
		// The Java string is the text common.loader=\"${catalina.base}/lib\", with
		// backslash-escaped quotes as written in catalina.properties.
		assertTrue(read("one/conf/catalina.properties").contains("common.loader=\\\"${catalina.base}/lib\\\""));
		// --java-home was this JVM's java.home, which must appear quoted in setenv.sh.
		assertTrue(read("one/bin/setenv.sh").contains("JAVA_HOME=\"" + System.getProperty("java.home") + "\""));
		assertTrue(read("one/README.txt").contains("Template: nio"));
		try {
			run(0, "start", "-i", instances.getPath(), "one");
			assertTrue(responseCode(port) > 0);
		} finally {
			run(0, "stop", "-i", instances.getPath(), "one");
		}
	}

	/**
	 * Any HTTP status above 0 means the server answered. Tries up to 60 times, half a second
	 * apart, and returns -1 if it never answers.
	 */
	private int responseCode(int port) throws InterruptedException {
		for (int i = 0; i < 60; i++) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
				return connection.getResponseCode();
			} catch (IOException e) {
				Thread.sleep(500);
			}
		}
		return -1;
	}

	@Test
	void createWithoutJavaHomeGivesTheInstanceThisJvm() throws IOException {
		// No --java-home given; the instance still gets this JVM's java.home.
		run(0, "create", "-i", instances.getPath(), "five");
		assertTrue(read("five/bin/setenv.sh").contains("JAVA_HOME=\"" + System.getProperty("java.home") + "\""));
	}

	@Test
	void createRefusesATemplateThatDoesNotExist() {
		// The refusal must not leave a directory for the instance.
		assertTrue(create(1, instances, "-t", "nosuch", "two").error().contains("Template 'nosuch' is not a valid template"));
		assertFalse(new File(instances, "two").exists());
	}

	@Test
	void createRefusesAnInstanceNameThatExists() {
		// A plain existing directory is enough to make the name taken.
		assertTrue(new File(instances, "three").mkdir());
		assertTrue(create(1, instances, "three").error().contains("The instance 'three' already exists"));
	}

	@Test
	void deployingAnUpperCaseWarLeavesADirectoryNamedLikeAParentBeforeItsWarExtension() throws IOException {
		// Creates site with a file keep inside, which must survive the deployment.
		File unrelated = new File(instances, "site");
		assertTrue(new File(unrelated, "keep").mkdirs());
		File war = new File(instances, "APP.WAR");
		Files.write(war.toPath(), "war".getBytes(StandardCharsets.UTF_8));
		// The instances directory site.war-files has ".war" in its name and sits next to site.
		File warFiles = new File(instances, "site.war-files");
		assertTrue(warFiles.mkdir());
		// --deploy copies the war into the instance as APP.WAR.
		create(0, warFiles, "--deploy", war.getPath() + "=APP.WAR", "five");
		// The war is kept under its upper-case name in webapps, and site/keep must remain a
		// directory.
		assertTrue(new File(instances, "site.war-files/five/webapps/APP.WAR").isFile());
		assertTrue(new File(unrelated, "keep").isDirectory());
	}

	@Test
	void aPlaceholderWithoutValueFailsAndRemovesTheInstance() throws IOException {
		File templates = new File(instances, "templates");
		File conf = new File(templates, "needs/conf");
		assertTrue(conf.mkdirs());
		// ${needed} has no default, so create must fail.
		Files.write(new File(conf, "server-fragment.xml").toPath(),
				"<Server><Service name=\"Catalina\"><Connector port=\"${needed}\"/></Service></Server>".getBytes(StandardCharsets.UTF_8));
		// The property is named with the template as prefix, needs.needed, and the half-made
		// instance is removed.
		assertTrue(create(1, instances, "-e", templates.getPath(), "-t", "needs", "four").error()
				.contains("A value for the property 'needs.needed' is required but was not provided"));
		assertFalse(new File(instances, "four").exists());
	}

	@Test
	void aCycleOfPropertiesThatMissesTheFirstNameFails() {
		// nio.http.port refers to b, and b and c refer to each other, so the cycle does not
		// include the first name, yet it is still reported.
		assertTrue(create(1, instances, "-p", "nio.http.port=${b}", "-p", "b=${c}", "-p", "c=${b}", "five").error()
				.contains("Circular reference in property definitions"));
	}

	@Test
	void environmentPropertiesKeepNonAsciiCharacters() throws IOException {
		File bin = new File(instances, "templates/greeting/bin");
		assertTrue(bin.mkdirs());
		// The é is written to the template's setenv.properties as UTF-8 and must reach setenv.sh
		// unchanged.
		Files.write(new File(bin, "setenv.properties").toPath(), "java.opt.9=-Dgreeting=h\u00e9llo\n".getBytes(StandardCharsets.UTF_8));
		create(0, instances, "-e", new File(instances, "templates").getPath(), "-t", "greeting", "six");
		assertTrue(read("six/bin/setenv.sh").contains("-Dgreeting=h\u00e9llo"));
	}

	@Test
	void templatesOfTheGivenDirectoryAreKeptWhenAnotherIsDownloaded(@TempDir Path repository) throws Exception {
		// Serves a template named "fetched" from a repository process built in a temporary
		// directory.
		RepositoryServerProcess server = RepositoryServerProcess.servingTemplate(repository, "fetched");
		System.setProperty("templateRepositoryName", "http://localhost:" + server.port + "/templates");
		try {
			File templates = new File(instances, "templates");
			assertTrue(new File(templates, "mine").mkdirs());
			Files.write(new File(templates, "mine/README.txt").toPath(), "Mine".getBytes(StandardCharsets.UTF_8));
			create(0, instances, "-e", templates.getPath(), "-t", "mine", "-t", "fetched", "seven");
			// The README must name both templates, the local "mine" and the downloaded "fetched".
			assertTrue(read("seven/README.txt").contains("Template: mine"));
			assertTrue(read("seven/README.txt").contains("Template: fetched"));
		} finally {
			System.clearProperty("templateRepositoryName");
			server.stop();
		}
	}
}
