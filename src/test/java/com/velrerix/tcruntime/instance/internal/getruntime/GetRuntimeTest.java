package com.velrerix.tcruntime.instance.internal.getruntime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrerix.tcruntime.instance.TcServerTestSupport;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * get-runtime against S3Proxy on localhost (filesystem back end, no authorisation), started here on
 * the endpoint the build puts in TCS_RUNTIME_ENDPOINT.
 */
class GetRuntimeTest {

	private static Process s3proxy;

	/**
	 * The bucket's runtime keys start with this path, followed by {@code <runtime>-<tcs major.minor>}.
	 */
	private static Path keyStart;

	@TempDir
	Path temp;

	@BeforeAll
	static void startS3Proxy(@TempDir Path base) throws Exception {
		String endpoint = System.getenv("TCS_RUNTIME_ENDPOINT");
		assertNotNull(endpoint, "TCS_RUNTIME_ENDPOINT");
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		Process make = new ProcessBuilder(java, "stubs/RepositoryServer.java", "--make",
				"target/archives/tomcat-9.0.98.tar.gz", base.resolve("repository").toString()).redirectErrorStream(true)
				.redirectOutput(new File("target/s3proxy/make.log")).start();
		assertEquals(0, make.waitFor());
		Field runtimeString = S3RuntimeDownloader.class.getDeclaredField("RUNTIME_STRING");
		runtimeString.setAccessible(true);
		String[] tcsVersion = System.getProperty("tcs.version").split("\\.");
		Path key = base.resolve("buckets/download.runtimes.example/tcserver/runtimes/" + runtimeString.get(null)
				+ "9.0.98-" + tcsVersion[0] + "." + tcsVersion[1] + ".zip");
		Files.createDirectories(key.getParent());
		keyStart = key.resolveSibling(runtimeString.get(null).toString());
		Files.copy(base.resolve("repository/tomcat/9.0.98/tomcat-9.0.98.zip"), key);
		Path properties = base.resolve("s3proxy.conf");
		String settings = "s3proxy.endpoint=" + endpoint.replace("localhost", "127.0.0.1") + "\n"
				+ "s3proxy.authorization=none\njclouds.provider=filesystem\njclouds.filesystem.basedir="
				+ base.resolve("buckets") + "\n";
		Files.write(properties, settings.getBytes(StandardCharsets.UTF_8));
		s3proxy = new ProcessBuilder(java, "-jar", "target/s3proxy/s3proxy.jar", "--properties", properties.toString())
				.redirectErrorStream(true).redirectOutput(new File("target/s3proxy/s3proxy.log")).start();
		URI uri = URI.create(endpoint);
		for (int i = 0; i < 600; i++) {
			try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
				return;
			} catch (IOException notYet) {
				assertTrue(s3proxy.isAlive(), "S3Proxy stopped; see target/s3proxy/s3proxy.log");
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("S3Proxy did not start; see target/s3proxy/s3proxy.log");
	}

	@AfterAll
	static void stopS3Proxy() throws InterruptedException {
		s3proxy.destroy();
		s3proxy.waitFor();
	}

	@Test
	void getRuntimeListsTheBucketsRuntimesMarkingTheInstalledOne() {
		TcServerTestSupport tcServer = new TcServerTestSupport();
		assertEquals(0, tcServer.run("get-runtime"), tcServer.error());
		assertTrue(tcServer.out().contains("Available Runtimes for tc Server 4.1.x:"), tcServer.out());
		assertTrue(tcServer.out().contains("9.0.98 - installed"), tcServer.out());
	}

	@Test
	void getRuntimeInstallsARuntimeThatListRuntimesShows() {
		String runtimeDirectory = System.setProperty("runtime.directory", temp.toString());
		try {
			TcServerTestSupport tcServer = new TcServerTestSupport();
			assertEquals(0, tcServer.run("get-runtime", "-v", "9.0.98"), tcServer.error());
			assertTrue(tcServer.out().contains("Expanded 9.0.98"), tcServer.out());
		} finally {
			System.setProperty("runtime.directory", runtimeDirectory);
		}
		assertTrue(Files.isExecutable(temp.resolve("tomcat-9.0.98/bin/catalina.sh")));
		TcServerTestSupport listRuntimes = new TcServerTestSupport();
		assertEquals(0, listRuntimes.run("list-runtimes", "--local", "-r", temp.toString()), listRuntimes.error());
		assertTrue(listRuntimes.out().contains("9.0.98"), listRuntimes.out());
	}

	@Test
	void getRuntimeInstallsTheLatestOfTheKeysOfABucketOfManyObjects() throws IOException {
		for (int i = 0; i < 50; i++) {
			Files.write(keyStart.resolveSibling("notes-" + i + ".txt"), new byte[] { 1 });
		}
		String[] tcsVersion = System.getProperty("tcs.version").split("\\.");
		zipRuntime(keyStart + "9.0.97-" + tcsVersion[0] + "." + tcsVersion[1] + ".9.zip", "old");
		zipRuntime(keyStart + "9.0.97-" + tcsVersion[0] + "." + tcsVersion[1] + ".10.zip", "new");
		String runtimeDirectory = System.setProperty("runtime.directory", temp.toString());
		try {
			TcServerTestSupport tcServer = new TcServerTestSupport();
			assertEquals(0, tcServer.run("get-runtime", "-v", "9.0.97"), tcServer.error());
		} finally {
			System.setProperty("runtime.directory", runtimeDirectory);
		}
		assertTrue(Files.exists(temp.resolve("tomcat-9.0.97/new.txt")));
	}

	private static void zipRuntime(String key, String file) throws IOException {
		try (OutputStream out = Files.newOutputStream(new File(key).toPath()); ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("runtime/tomcat-9.0.97/" + file + ".txt"));
		}
	}

	@Test
	void getRuntimeOfAnUnknownVersionFails() {
		TcServerTestSupport tcServer = new TcServerTestSupport();
		assertEquals(1, tcServer.run("get-runtime", "-v", "9.9.9"));
		assertTrue(tcServer.error().contains("Unable to locate runtime version 9.9.9"), tcServer.error());
	}
}
