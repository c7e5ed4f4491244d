/*
 * Reads a template repository over HTTP. initialize fetches the latest metadata through
 * findLatestMetadata, parses it with TemplateXmlParser, and keeps the result in the templates
 * field. exists, getAll, getTemplates and getTemplate all work on that field, so they see no
 * templates until initialize succeeds. getTemplate checks compatibility with the server version
 * and then downloads the matching zip to a temporary file.
 */
package com.velrerix.tcruntime.instance.internal.repository;

import com.velrerix.tcruntime.instance.internal.repository.xml.Template;
import com.velrerix.tcruntime.instance.internal.repository.xml.TemplateXmlParser;
import com.velrerix.tcruntime.instance.internal.repository.xml.Templates;
import com.velrerix.tcruntime.instance.internal.versions.VersionException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpException;
import org.xml.sax.SAXException;

public class TemplateRepository extends AbstractHttpRepository {

	private URL location;
	private Templates templates;

	public TemplateRepository(String location, String username, String password) throws IOException,
			URISyntaxException, HttpException, InvalidMetaDataException {
	    // User info is added to the URL only when both username and password are non-null.
	    this.location = addUsernamePasswordToURL(new URL(location), username, password);
	}

	public TemplateRepository() {
	}

	/**
	 * The repository at the location of the templateRepositoryName setting; with no location, none
	 * is there.
	 *
	 * @throws IllegalArgumentException when the location is not a URL
	 */
	public TemplateRepository(String location) {
		try {
			this.location = location == null ? null : new URL(location);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(String.format("templateRepositoryName '%s' is not a URL", location));
		}
	}

	/**
	 * Fetches and parses the metadata. Without a location, or when the repository cannot be read,
	 * no templates are known and false is returned.
	 */
	public boolean initialize() {
		if (location == null) {
			return false;
		}
		try {
			templates = parseMetadataManifestXml(getMetadata());
		}
		catch (Exception e) {
			return false;
		}
		catch (InvalidMetaDataException e) {
			return false;
		}
		// Here a null means the metadata stream was null or the XML could not be parsed.
		return templates != null;
	}

	public SortedSet<Template> getAll() {
		return templates == null ? new TreeSet<Template>() : templates.getTemplates();
	}

	public Templates getTemplates() {
		return templates;
	}

	public void setLocation(URL location) {
		this.location = location;
	}

	public URL getLocation() {
		return location;
	}

	public InputStream getMetadata() throws IOException, HttpException, InvalidMetaDataException {
		return findLatestMetadata(location);
	}

	/**
	 * Determines if a location exists in the provided metadata from getMetadata()
	 *
	 * @param name
	 * @return true if that location exists in the metadata manifest and false if not
	 */
	public boolean exists(String name) {
		if (templates != null) {
			return templates.contains(name);
		}
		return false;
	}

	/**
	 * Stores the result in the templates field as well as returning it. Returns null for a null
	 * stream or for any parser configuration, SAX or I/O failure.
	 */
	protected Templates parseMetadataManifestXml(InputStream inputStream) {
		try {
			if (inputStream == null) {
				return null;
			}
			TemplateXmlParser tp = new TemplateXmlParser();
			tp.parse(inputStream);
			templates = tp.getTemplates();
			return templates;
		}
		catch (ParserConfigurationException e) {
		}
		catch (SAXException e) {
		}
		catch (IOException e) {
		}
		return null;
	}

	protected URL getUrlOfTemplateArchive(Template template) throws IOException {
		String templateName = template.getName();
		// Builds location/name/version/name-version.zip; for example, name "base" with a version
		// that prints as 1.2 gives location/base/1.2/base-1.2.zip.
		String versionString = template.getTemplateVersion().toString();
		return new URL(location.toString() + "/" + templateName + "/" + versionString + "/" + templateName + "-"
				+ versionString + ".zip");
	}

	public File getTemplate(String locationName) throws IOException, HttpException, VersionException,
			TemplateNotCompatibleException {
		// Returns null when initialize has not succeeded or no template has this name or display
		// name. Only the first matching entry is checked, even if a later entry with the same name
		// is compatible.
		if (templates != null && templates.contains(locationName)) {
			Template template = templates.getTemplate(locationName);
			if (templates.isTemplateCompatibleWithTcsVersion(template)) {
				URL url = getUrlOfTemplateArchive(template);
				return getFile(url);
			}
			else {
				throw new TemplateNotCompatibleException("Template " + template.getDisplayName()
						+ " is not compatible with this version of tc Server");
			}
		}
		return null;
	}
}
