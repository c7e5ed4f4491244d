/*
 * Runs the template commands against a template repository process started once for the class and
 * found through the templateRepositoryName system property. Several tests instead point the
 * property at their own server: a plain HttpServer, a raw socket, a dead port or a second
 * repository tree. Each of them restores the shared location in a finally block. The get-template
 * tests install into a per-test templates directory and check that the expected template files
 * appear.
 */
package com.velrerix.tcruntime.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.sun.net.httpserver.HttpServer;

/**
 * list-templates and get-template, against the templates stubs/RepositoryServer.java makes from
 * the installation's templates and serves on localhost.
 */
class TemplateRepositoryCommandsTest {

	/**
	 * System property the commands read to find the template repository.
	 */
	private static final String REPOSITORY_SETTING = "templateRepositoryName";

	private static RepositoryServerProcess server;

	/**
	 * The served directory is kept so tests can read zips from it or add a second repository tree
	 * to it.
	 */
	private static Path repository;

	/**
	 * The shared repository URL, which tests restore after pointing the property elsewhere.
	 */
	private static String location;

	@TempDir
	Path templates;

	@BeforeAll
	static void startRepository(@TempDir Path directory) throws Exception {
		repository = directory;
		// Makes templates from the installation's templates directory, labelled with the
		// tcs.version property, into the temporary repository.
		server = new RepositoryServerProcess(repository, new File("target/template-repository-make.log"), "--make-templates",
				System.getProperty("runtime.directory") + "/templates", repository.toString(), System.getProperty("tcs.version"));
		location = "http://localhost:" + server.port + "/templates";
		System.setProperty(REPOSITORY_SETTING, location);
	}

	@AfterAll
	static void stopRepository() throws InterruptedException {
		System.clearProperty(REPOSITORY_SETTING);
		server.stop();
	}

	@Test
	void listTemplatesShowsTheServedTemplates() {
		TcServerTestSupport tcServer = new TcServerTestSupport();
		assertEquals(0, tcServer.run("list-templates"), tcServer.error());
		assertTrue(tcServer.out().contains("Available templates:"), tcServer.out());
		// Both base and nio must be listed at version 1.0.0.
		assertTrue(tcServer.out().contains("base 1.0.0") && tcServer.out().contains("nio 1.0.0"), tcServer.out());
	}

	@Test
	void getTemplateInstallsFromTheRepository() throws IOException {
		TcServerTestSupport tcServer = new TcServerTestSupport();
		// The repo: prefix asks for the template by name from the repository; -e is where it is
		// installed.
		assertEquals(0, tcServer.run("get-template", "repo:nio", "-e", templates.toString()), tcServer.error());
		assertTrue(Files.isRegularFile(templates.resolve("nio/conf/server-fragment.xml")));
		// On Linux each entry in /proc/self/fd is a link to a file this process has open, and its
		// canonical path is that file, so a name containing the zip means the download is still
		// open.
		for (File descriptor : new File("/proc/self/fd").listFiles()) {
			assertFalse(descriptor.getCanonicalPath().contains("nio-1.0.0.zip"), "download left open");
		}
	}

	@Test
	void getTemplateInstallsFromARepositoryThatSendsNoFilenameHeader() throws Exception {
		HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Maps the request path onto the repository directory, e.g.
		// /templates/nio/1.0.0/nio-1.0.0.zip becomes repository/templates/nio/1.0.0/nio-1.0.0.zip,
		// and replies with only a status and length, with no header naming the file.
		plain.createContext("/", exchange -> {
			byte[] body = Files.readAllBytes(repository.resolve(exchange.getRequestURI().getPath().substring(1)));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		plain.start();
		// Port 0 at creation gives a free port, read back from the server's address.
		System.setProperty(REPOSITORY_SETTING, "http://localhost:" + plain.getAddress().getPort() + "/templates");
		try {
			TcServerTestSupport tcServer = new TcServerTestSupport();
			assertEquals(0, tcServer.run("get-template", "repo:nio", "-e", templates.toString()), tcServer.error());
			assertTrue(Files.isRegularFile(templates.resolve("nio/conf/server-fragment.xml")));
		} finally {
			System.setProperty(REPOSITORY_SETTING, location);
			// Stops the server in the finally so it does not outlive a failed assertion; 0 means
			// no waiting for open exchanges.
			plain.stop(0);
		}
	}

	@Test
	void getTemplateInstallsALocalZip() {
		TcServerTestSupport tcServer = new TcServerTestSupport();
		// A file path instead of a repo: name or URL installs straight from the local zip.
		assertEquals(0, tcServer.run("get-template", repository.resolve("templates/base/1.0.0/base-1.0.0.zip").toString(),
				"-e", templates.toString()), tcServer.error());
		assertTrue(Files.isRegularFile(templates.resolve("base/conf/server.xml")));
	}

	@Test
	void getTemplateInstallsALocalZipWithAFileAtItsTopLevel(@TempDir Path directory) throws Exception {
		Path archive = directory.resolve("ajp.zip");
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(archive))) {
			// All entries are empty; the template sits under template/ajp and README is a file at
			// the top level of the archive, next to the template folder.
			for (String name : new String[] { "template/ajp/", "template/ajp/conf/", "template/ajp/conf/a.properties", "README" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.closeEntry();
			}
		}
		TcServerTestSupport tcServer = new TcServerTestSupport();
		assertEquals(0, tcServer.run("get-template", archive.toString(), "-e", templates.toString()), tcServer.error());
		// The template/ prefix is removed, so the template ends up at ajp/conf/a.properties.
		assertTrue(Files.isRegularFile(templates.resolve("ajp/conf/a.properties")));
	}

	@Test
	void getTemplateInstallsFromAUrl() {
		TcServerTestSupport tcServer = new TcServerTestSupport();
		assertEquals(0, tcServer.run("get-template", location + "/nio/1.0.0/nio-1.0.0.zip", "-e", templates.toString()),
				tcServer.error());
		// A download by URL reports success on standard output.
		assertTrue(tcServer.out().contains("Successfully downloaded"), tcServer.out());
		assertTrue(Files.isRegularFile(templates.resolve("nio/conf/server-fragment.xml")));
	}

	@Test
	void getTemplateReadsThePasswordFromInputWithoutAConsole() {
		InputStream in = System.in;
		// -U gives a user name; without a console the password is read from standard input, here
		// "secret" followed by a newline.
		System.setIn(new ByteArrayInputStream("secret\n".getBytes(StandardCharsets.UTF_8)));
		TcServerTestSupport tcServer = new TcServerTestSupport();
		try {
			assertEquals(0, tcServer.run("get-template", location + "/nio/1.0.0/nio-1.0.0.zip", "-U", "bob", "-e",
					templates.toString()), tcServer.error());
		} finally {
			// Restored in the finally so later tests get the real standard input back.
			System.setIn(in);
		}
		assertTrue(Files.isRegularFile(templates.resolve("nio/conf/server-fragment.xml")));
	}

	@Test
	void getTemplateFromAUrlClosesTheConnection() throws Exception {
		byte[] zip = Files.readAllBytes(repository.resolve("templates/nio/1.0.0/nio-1.0.0.zip"));
		try (ServerSocket listener = new ServerSocket(0)) {
			// Acts as a minimal HTTP server on another thread so the test can see what the client
			// does after the response.
			CompletableFuture<Integer> afterResponse = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = listener.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
					// Reads request lines up to the empty line that ends the headers.
					while (!request.readLine().isEmpty()) {
					}
					// Content-Length lets the client know where the body ends, so it does not have
					// to wait for the socket to close.
					socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + zip.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					socket.getOutputStream().write(zip);
					// Then waits up to ten seconds for further input. If the client closes its
					// side, read returns -1. If it keeps the connection open, the timeout throws
					// and get fails.
					socket.setSoTimeout(10000);
					return request.read();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			TcServerTestSupport tcServer = new TcServerTestSupport();
			assertEquals(0, tcServer.run("get-template", "http://localhost:" + listener.getLocalPort() + "/nio-1.0.0.zip", "-e",
					templates.toString()), tcServer.error());
			// -1 means the client closed the connection after reading the zip.
			assertEquals(-1, afterResponse.get().intValue());
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "repo:nio", "/nio/1.0.0/nio-1.0.0.zip" })
	void getTemplateKeepsATemplateAlreadyThereWhenNotConfirmed(String source) throws Exception {
		Path readme = Files.createDirectories(templates.resolve("nio")).resolve("README.txt");
		Files.write(readme, "mine".getBytes(StandardCharsets.UTF_8));
		InputStream in = System.in;
		// Empty input gives the overwrite prompt no answer, so the default N applies.
		System.setIn(new ByteArrayInputStream(new byte[0]));
		TcServerTestSupport tcServer = new TcServerTestSupport();
		try {
			// A source starting with / becomes location plus that path, e.g.
			// location/nio/1.0.0/nio-1.0.0.zip.
			assertEquals(1, tcServer.run("get-template", source.startsWith("/") ? location + source : source, "-e", templates.toString()));
		} finally {
			System.setIn(in);
		}
		assertTrue(tcServer.out().contains("already exists, overwrite? [y/N]"), tcServer.out());
		assertTrue(tcServer.error().contains("nio already exists"), tcServer.error());
		// The existing README.txt must keep its content "mine".
		assertEquals("mine", new String(Files.readAllBytes(readme), StandardCharsets.UTF_8));
	}

	@Test
	void listTemplatesShowsOnlyTheTemplatesOfTheRepositoryItReads() throws Exception {
		// Builds a second repository tree, other, next to templates in the served directory.
		Path metadata = Files.createDirectories(repository.resolve("other/metadata/1"));
		// resolveSibling turns other/metadata/1 into other/metadata/maven-metadata.xml, a copy of
		// the shared repository's metadata index.
		Files.copy(repository.resolve("templates/metadata/maven-metadata.xml"), metadata.resolveSibling("maven-metadata.xml"));
		// The template list for this tree names only nio.
		Files.write(metadata.resolve("metadata-1.xml"), ("<!-- only nio --><templates><template><name>nio</name><description/>"
				+ "<template-version>1.0.0</template-version><compatible-version>4.1</compatible-version><edition>all</edition>"
				+ "</template></templates>").getBytes(StandardCharsets.UTF_8));
		// Reads the shared repository first, so the next listing follows one that read a different
		// repository.
		assertEquals(0, new TcServerTestSupport().run("list-templates"));
		System.setProperty(REPOSITORY_SETTING, "http://localhost:" + server.port + "/other");
		try {
			TcServerTestSupport tcServer = new TcServerTestSupport();
			assertEquals(0, tcServer.run("list-templates"), tcServer.error());
			// Under /other, nio must be listed and ajp must not be.
			assertTrue(tcServer.out().contains("nio 1.0.0") && !tcServer.out().contains("ajp"), tcServer.out());
		} finally {
			System.setProperty(REPOSITORY_SETTING, location);
		}
	}

	@Test
	void listTemplatesFailsWhenTheRepositoryDoesNotAnswer() throws Exception {
		// The socket frees its free port on close, so nothing answers at that address.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty(REPOSITORY_SETTING, "http://localhost:" + socket.getLocalPort() + "/closed");
		}
		try {
			TcServerTestSupport tcServer = new TcServerTestSupport();
			assertEquals(1, tcServer.run("list-templates"));
			// The error reports that the template repository could not be read.
			assertTrue(tcServer.error().contains("Unable to read the template repository"), tcServer.error());
		} finally {
			System.setProperty(REPOSITORY_SETTING, location);
		}
	}
}
