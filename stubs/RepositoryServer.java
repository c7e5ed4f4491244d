// Stand-in for the runtime and template repository servers (HTTP, metadata XML plus zip archives); see the class comment.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the runtime and template repository servers (Artifactory-style HTTP repositories).
 * Not part of the program.
 *
 * <pre>
 * java stubs/RepositoryServer.java DIR PORT
 *     serves the files under DIR on http://localhost:PORT/ with status 200 and the
 *     X-Artifactory-Filename header the program needs (404 for anything else), until stopped.
 * java stubs/RepositoryServer.java --make TOMCAT_ARCHIVE.tar.gz DIR
 *     makes DIR a runtime repository: DIR/tomcat/VERSION/tomcat-VERSION.zip (entries
 *     runtime/tomcat-VERSION/...) from the Tomcat archive, and the metadata listing every
 *     version under DIR/tomcat: DIR/metadata/maven-metadata.xml (latest 1) and
 *     DIR/metadata/1/metadata-1.xml (&lt;runtimes&gt;&lt;version&gt;...&lt;/version&gt;&lt;/runtimes&gt;).
 * java stubs/RepositoryServer.java --make-templates TEMPLATES DIR COMPATIBLE_VERSION
 *     adds to DIR a template repository under DIR/templates: for each template directory under
 *     TEMPLATES, DIR/templates/NAME/1.0.0/NAME-1.0.0.zip (entries template/NAME/...), and the
 *     metadata listing every template under DIR/templates, compatible with the tc Server versions
 *     that start with COMPATIBLE_VERSION (e.g. 4.1): DIR/templates/metadata/maven-metadata.xml
 *     (latest 1) and DIR/templates/metadata/1/metadata-1.xml (&lt;templates&gt;&lt;template&gt;...).
 * </pre>
 *
 * With DIR made so, the runtime repository setting is runtimeRepositoryName=http://localhost:PORT
 * and the template repository setting templateRepositoryName=http://localhost:PORT/templates
 */
public class RepositoryServer {

	public static void main(String[] args) throws Exception {
		if (args.length == 3 && args[0].equals("--make")) {
			make(Paths.get(args[1]), Paths.get(args[2]));
		} else if (args.length == 4 && args[0].equals("--make-templates")) {
			makeTemplates(Paths.get(args[1]), Paths.get(args[2]), args[3]);
		} else if (args.length == 2) {
			serve(Paths.get(args[0]).toAbsolutePath().normalize(), Integer.parseInt(args[1]));
		} else {
			System.err.println("Usage: java stubs/RepositoryServer.java DIR PORT");
			System.err.println("       java stubs/RepositoryServer.java --make TOMCAT_ARCHIVE.tar.gz DIR");
			System.err.println("       java stubs/RepositoryServer.java --make-templates TEMPLATES DIR COMPATIBLE_VERSION");
			System.exit(1);
		}
	}

	static void serve(Path root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
				if (!exchange.getRequestMethod().equals("GET") || !file.startsWith(root) || !Files.isRegularFile(file)) {
					send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
				} else {
					exchange.getResponseHeaders().add("X-Artifactory-Filename", file.getFileName().toString());
					send(exchange, 200, Files.readAllBytes(file));
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("Serving " + root + " on http://localhost:" + port + "/");
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void make(Path archive, Path dir) throws Exception {
		String version = archive.getFileName().toString().replaceAll("^.*tomcat-|\\.tar\\.gz$", "");
		Path work = Files.createTempDirectory("runtime-repository");
		Path unpacked = Files.createDirectories(work.resolve("tomcat-" + version));
		Process tar = new ProcessBuilder("tar", "-xzf", archive.toAbsolutePath().toString(), "-C",
				unpacked.toString(), "--strip-components=1").inheritIO().start();
		if (tar.waitFor() != 0) {
			throw new IOException("tar failed on " + archive);
		}
		Path zip = dir.resolve("tomcat/" + version + "/tomcat-" + version + ".zip");
		zip(unpacked, zip, "runtime");
		deleteTree(work);

		List<String> versions = new ArrayList<>();
		try (Stream<Path> children = Files.list(dir.resolve("tomcat"))) {
			versions.addAll(children.map(child -> child.getFileName().toString()).sorted().collect(Collectors.toList()));
		}
		StringBuilder listing = new StringBuilder("<runtimes>\n");
		for (String each : versions) {
			listing.append("  <version>").append(each).append("</version>\n");
		}
		listing.append("</runtimes>\n");
		Files.createDirectories(dir.resolve("metadata/1"));
		Files.write(dir.resolve("metadata/maven-metadata.xml"),
				"<metadata>\n  <versioning>\n    <latest>1</latest>\n  </versioning>\n</metadata>\n".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("metadata/1/metadata-1.xml"), listing.toString().getBytes(StandardCharsets.UTF_8));
		System.out.println("Made " + zip + " and the metadata listing " + versions);
	}

	static void makeTemplates(Path templates, Path dir, String compatibleVersion) throws IOException {
		Path repository = dir.resolve("templates");
		try (Stream<Path> children = Files.list(templates)) {
			for (Path template : children.filter(Files::isDirectory).collect(Collectors.toList())) {
				String name = template.getFileName().toString();
				zip(template, repository.resolve(name + "/1.0.0/" + name + "-1.0.0.zip"), "template");
			}
		}
		StringBuilder listing = new StringBuilder("<templates>\n");
		List<String> made = new ArrayList<>();
		try (Stream<Path> versions = Files.walk(repository, 2)) {
			for (Path version : versions.filter(path -> repository.relativize(path).getNameCount() == 2
					&& !path.getParent().getFileName().toString().equals("metadata")).sorted().collect(Collectors.toList())) {
				String name = version.getParent().getFileName().toString();
				made.add(name + " " + version.getFileName());
				listing.append("  <template>\n    <name>").append(name).append("</name>\n    <display-name>").append(name)
						.append("</display-name>\n    <template-version>").append(version.getFileName())
						.append("</template-version>\n    <compatible-version>").append(compatibleVersion)
						.append("</compatible-version>\n    <edition>all</edition>\n  </template>\n");
			}
		}
		listing.append("</templates>\n");
		Files.createDirectories(repository.resolve("metadata/1"));
		Files.write(repository.resolve("metadata/maven-metadata.xml"),
				"<metadata>\n  <versioning>\n    <latest>1</latest>\n  </versioning>\n</metadata>\n".getBytes(StandardCharsets.UTF_8));
		Files.write(repository.resolve("metadata/1/metadata-1.xml"), listing.toString().getBytes(StandardCharsets.UTF_8));
		System.out.println("Made the template repository " + repository + " listing " + made);
	}

	/**
	 * Zips the directory source as TOP/NAME/..., NAME being its own name, with directory entries.
	 */
	private static void zip(Path source, Path zip, String top) throws IOException {
		Files.createDirectories(zip.getParent());
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip));
				Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = top + "/" + source.getParent().relativize(file).toString().replace(File.separatorChar, '/');
				if (Files.isDirectory(file)) {
					out.putNextEntry(new ZipEntry(name + "/"));
				} else {
					out.putNextEntry(new ZipEntry(name));
					Files.copy(file, out);
				}
				out.closeEntry();
			}
		}
	}

	private static void deleteTree(Path path) throws IOException {
		try (Stream<Path> files = Files.walk(path)) {
			for (Path file : files.sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList())) {
				Files.delete(file);
			}
		}
	}
}
