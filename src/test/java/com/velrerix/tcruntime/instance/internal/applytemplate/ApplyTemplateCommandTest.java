/*
 * Creates instances with create and then runs apply-template on them through TcServerTestSupport.
 * One test starts an instance to check that the AJP connector it gets accepts connections. Others
 * build small templates under the instances directory to check that a second application is
 * refused and that a local template is used alongside a downloaded one. The last one checks that a
 * failing template restores every touched file.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import static com.velrerix.tcruntime.instance.TcServerTestSupport.freePort;
import static com.velrerix.tcruntime.instance.TcServerTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrerix.tcruntime.instance.RepositoryServerProcess;
import com.velrerix.tcruntime.instance.TcServerTestSupport;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * apply-template through TcServer, on instances made by create.
 */
class ApplyTemplateCommandTest {

	/**
	 * A new instances directory for each test.
	 */
	@TempDir
	File instances;

	/**
	 * Each instance gets a free port for nio.http.port, so a started instance does not collide
	 * with another port in use.
	 */
	private void create(String name, int httpPort) {
		run(0, "create", "-i", instances.getPath(), "--java-home", System.getProperty("java.home"),
				"-p", "nio.http.port=" + httpPort, name);
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(instances, path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void appliesTheAjpTemplateAndTheInstanceStartsWithIt() throws Exception {
		create("one", freePort());
		int ajpPort = freePort();
		// The output announces the AJP13 connector on the free port passed as ajp.port.
		assertTrue(run(0, "apply-template", "-i", instances.getPath(), "-t", "ajp", "-p", "ajp.port=" + ajpPort, "one")
				.out().contains("AJP13 connector on port " + ajpPort));
		assertTrue(read("one/conf/catalina.properties").contains("org.apache.catalina.connector.RECYCLE_FACADES = true"));
		assertTrue(read("one/README.txt").contains("Template: ajp"));
		// The instance configuration lists the templates, including base as template.2.
		assertTrue(read("one/conf/instance-configuration.properties").contains("template.2=base"));
		// apply-template keeps a backup of the prior files under backup/apply-template.
		assertTrue(new File(instances, "one/backup/apply-template").isDirectory());
		try {
			run(0, "start", "-i", instances.getPath(), "one");
			assertTrue(connects(ajpPort));
		} finally {
			run(0, "stop", "-i", instances.getPath(), "one");
		}
	}

	/**
	 * Tries to connect up to 60 times with half a second between attempts, about 30 seconds in
	 * all, and returns true on the first connection accepted.
	 */
	private boolean connects(int port) throws InterruptedException {
		for (int i = 0; i < 60; i++) {
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
				return true;
			} catch (IOException e) {
				Thread.sleep(500);
			}
		}
		return false;
	}

	@Test
	void aTemplateAlreadyAppliedIsRefusedWhateverTheCaseOfItsName() throws IOException {
		create("two", freePort());
		File templates = new File(instances, "templates");
		// The template folder name is mixed case.
		assertTrue(new File(templates, "Notes").mkdirs());
		Files.write(new File(templates, "Notes/README.txt").toPath(), "Notes".getBytes(StandardCharsets.UTF_8));
		run(0, "apply-template", "-i", instances.getPath(), "-e", templates.getPath(), "-t", "Notes", "two");
		// The second application is refused, and the message gives the name in lower case,
		// "notes".
		assertTrue(run(1, "apply-template", "-i", instances.getPath(), "-e", templates.getPath(), "-t", "Notes", "two").error()
				.contains("Template 'notes' has already been applied to instance 'two'."));
	}

	@Test
	void aTemplateOfTheGivenDirectoryIsAppliedWhenAnotherIsDownloaded(@TempDir Path repository) throws Exception {
		create("four", freePort());
		File templates = new File(instances, "templates");
		assertTrue(new File(templates, "other").mkdirs());
		Files.write(new File(templates, "other/README.txt").toPath(), "Other".getBytes(StandardCharsets.UTF_8));
		// Serves a template named "downloaded" from a repository process built in a temporary
		// directory.
		RepositoryServerProcess server = RepositoryServerProcess.servingTemplate(repository, "downloaded");
		System.setProperty("templateRepositoryName", "http://localhost:" + server.port + "/templates");
		try {
			run(0, "apply-template", "-i", instances.getPath(), "-e", templates.getPath(), "-t", "other", "-t", "downloaded", "four");
			// The README must name "other", the template from the -e directory.
			assertTrue(read("four/README.txt").contains("Template: other"));
		} finally {
			System.clearProperty("templateRepositoryName");
			server.stop();
			// Deletes templates/downloaded under the installation's runtime directory so it does
			// not carry over into other tests.
			deleteDownloaded(new File(System.getProperty("runtime.directory"), "templates/downloaded"));
		}
	}

	/**
	 * Deletes children before their parent, since File.delete fails on a directory that is not
	 * empty. listFiles returns null for a plain file or a missing path, and the loop guard covers
	 * that. Each delete result is ignored.
	 */
	private static void deleteDownloaded(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteDownloaded(children[i]);
		}
		file.delete();
	}

	@Test
	void aFailingTemplateIsReverted() throws IOException {
		create("three", freePort());
		File templates = new File(instances, "templates");
		assertTrue(new File(templates, "broken/conf").mkdirs());
		assertTrue(new File(templates, "broken/lib").mkdirs());
		// ${needed} has no default and no -p supplies it, so applying this template fails;
		// ${port:8010} has a default and does not.
		Files.write(new File(templates, "broken/conf/server-fragment.xml").toPath(),
				"<Server><Service name=\"Catalina\"><Connector port=\"${port:8010}\" address=\"${needed}\"/></Service></Server>".getBytes(StandardCharsets.UTF_8));
		// A file the template would add to the instance's lib, which must not be there after the
		// revert.
		Files.write(new File(templates, "broken/lib/extra.txt").toPath(), "extra".getBytes(StandardCharsets.UTF_8));
		// Snapshots taken before applying, to compare with after the failure.
		String server = read("three/conf/server.xml");
		String readme = read("three/README.txt");
		String setenv = read("three/bin/setenv.sh");
		String catalinaProperties = read("three/conf/catalina.properties");
		TcServerTestSupport tcServer = run(1, "apply-template", "-i", instances.getPath(), "-e", templates.getPath(), "-t", "broken", "three");
		// A failure reverts server.xml, README.txt, setenv.sh and catalina.properties to their
		// snapshots and leaves no lib/extra.txt.
		assertTrue(tcServer.out().contains("Reverting to previous configuration due to failure."));
		assertEquals(server, read("three/conf/server.xml"));
		assertEquals(readme, read("three/README.txt"));
		assertEquals(setenv, read("three/bin/setenv.sh"));
		assertEquals(catalinaProperties, read("three/conf/catalina.properties"));
		assertFalse(new File(instances, "three/lib/extra.txt").exists());
	}
}
