/*
 * Reads a runtime repository's metadata over HTTP and turns it into runtimes ordered by version.
 * parse must run first. It takes the location from the configuration when none was set, reads the
 * latest metadata, and fills the version-to-archive map. exists and getAll both read that map, and
 * getAll also checks the runtimes directory on disk to mark each runtime installed.
 */
package com.velrerix.tcruntime.instance.internal.repository;

import com.velrerix.tcruntime.instance.internal.runtimes.Runtime;
import com.velrerix.tcruntime.instance.internal.util.IoUtils;
import com.velrerix.tcruntime.instance.internal.versions.Version;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;
import com.velrerix.tcruntime.instance.internal.versions.VersionFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpException;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The HTTP repository of tc Runtimes. Its latest metadata file lists the versions, as in
 * {@code <runtimes><version>9.0.98</version></runtimes>}; the archive of a version is
 * {@code <location>/tomcat/<version>/tomcat-<version>.zip}.
 */
public class RuntimeRepository extends AbstractHttpRepository {

	private static final Logger logger = Logger.getLogger(RuntimeRepository.class.getName());

	/**
	 * Used both for the archive file name and for the installed directory name, so version 9.0.98
	 * maps to tomcat-9.0.98.zip and to a directory named tomcat-9.0.98.
	 */
	private static final String RUNTIME_DIRECTORY_PREFIX = "tomcat-";

	private final RuntimeRepositoryConfiguration configuration;

	/**
	 * Once set, by setLocation or by a first parse, later parse calls keep it and do not read the
	 * configuration again.
	 */
	private URL location;

	private File runtimesDirectory;

	/**
	 * The archive URL of each version last parsed.
	 */
	private final Map<Version, URL> archives = new TreeMap<Version, URL>();

	public RuntimeRepository(RuntimeRepositoryConfiguration configuration) {
		this.configuration = configuration;
		// The configuration must supply a runtimes directory, because new File throws
		// NullPointerException for a null path.
		this.runtimesDirectory = new File(configuration.getRuntimesDirectory());
	}

	public File getRuntimesDirectory() {
		return runtimesDirectory;
	}

	public void setRuntimesDirectory(File runtimesDirectory) {
		this.runtimesDirectory = runtimesDirectory;
	}

	public void setLocation(URL location) {
		this.location = location;
	}

	/**
	 * Null until set or until parse() has read it from the configuration.
	 */
	public URL getLocation() {
		return location;
	}

	public InputStream getMetadata() throws InvalidMetaDataException {
		return findLatestMetadata(location);
	}

	public boolean exists(String version) {
		// Compares string forms, so the argument must match Version.toString exactly. Before any
		// parse the map is empty and the result is false.
		for (Version candidate : archives.keySet()) {
			if (candidate.toString().equals(version)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the versions from the repository's latest metadata; entries that are no version are
	 * skipped.
	 */
	public void parse() throws IOException {
		if (location == null) {
			if (configuration.getLocation() == null) {
				throw new IOException("No tc Runtime repository is set (runtimeRepositoryName)");
			}
			try {
				// The configured credentials are added to the URL through the inherited helper
				// before the URL is stored.
				location = addUsernamePasswordToURL(new URL(configuration.getLocation()), configuration.getUsername(),
						configuration.getPassword());
			} catch (URISyntaxException e) {
				throw new IOException(e.getMessage());
			}
		}
		InputStream inputStream = null;
		try {
			inputStream = getMetadata();
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//version",
					parseDocument(inputStream), XPathConstants.NODESET);
			// The map is cleared only after the metadata has been read and searched, so a failure
			// before this point keeps the previous versions.
			archives.clear();
			for (int i = 0; i < nodes.getLength(); i++) {
				try {
					Version version = VersionFactory.makeVersion(nodes.item(i).getTextContent());
					// Versions that compare equal share one TreeMap key, so a version listed twice
					// appears once in getAll.
					archives.put(version, new URL(location + "/tomcat/" + version + "/" + RUNTIME_DIRECTORY_PREFIX
							+ version + ".zip"));
				} catch (VersionException e) {
					// Text that VersionFactory cannot parse is logged at FINE and skipped, so one
					// bad entry does not fail the whole parse.
					logger.log(Level.FINE, e.getMessage(), e);
				}
			}
		} catch (InvalidMetaDataException e) {
			throw new IOException(e.getMessage());
		} catch (XPathExpressionException e) {
			throw new IOException(e.getMessage());
		} finally {
			IoUtils.closeQuietly(inputStream);
		}
	}

	private static org.w3c.dom.Document parseDocument(InputStream inputStream) throws IOException {
		try {
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			// These features stop the parser from resolving external entities or loading an
			// external DTD. A parser that does not recognise one of them throws
			// ParserConfigurationException, which is reported as an IOException.
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return domFactory.newDocumentBuilder().parse(inputStream);
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage());
		} catch (SAXException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * The runtimes last parsed, each marked installed when its directory is in the runtimes
	 * directory.
	 */
	public SortedSet<Runtime> getAll() {
		// The TreeSet orders runtimes by Runtime's own ordering. The installed flag is read from
		// disk on every call, not cached.
		SortedSet<Runtime> runtimes = new TreeSet<Runtime>();
		for (Map.Entry<Version, URL> archive : archives.entrySet()) {
			Version version = archive.getKey();
			boolean installed = new File(runtimesDirectory, RUNTIME_DIRECTORY_PREFIX + version).isDirectory();
			runtimes.add(new Runtime(version, archive.getValue(), installed));
		}
		return runtimes;
	}

	@Override
	public File getFile(URL url) throws HttpException, IOException {
		return super.getFile(url);
	}
}
