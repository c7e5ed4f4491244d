/*
 * Reads a template manifest from an HTTP location and serves template archives listed in it. The
 * constructor adds the credentials to the URL, fetches the metadata through findLatestMetadata and
 * parses it into templates, which exists and getTemplate then consult. getTemplate checks version
 * compatibility before it builds the archive URL and passes it to getFile.
 */
package com.velrerix.tcruntime.instance.internal.repository;

import com.velrerix.tcruntime.instance.internal.repository.xml.Template;
import com.velrerix.tcruntime.instance.internal.repository.xml.TemplateXmlParser;
import com.velrerix.tcruntime.instance.internal.repository.xml.Templates;
import com.velrerix.tcruntime.instance.internal.util.TcsVersionFailedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpException;
import org.xml.sax.SAXException;

/**
 * A templates repository. It defines the operations to download a template
 * based on its name and to parse the template manifest
 */
public class TemplateRepository extends AbstractHttpRepository {

    private URL location;

    private Templates templates;

    /**
     * Credentials are added to the location before the metadata is fetched, so the fetch and every
     * later archive URL share that base; a manifest that cannot be parsed leaves templates null.
     */
    public TemplateRepository(String url, String username, String password) throws IOException, URISyntaxException,
            HttpException, InvalidMetaDataException {

        location = addUsernamePasswordToURL(new URL(url), username, password);

        templates = parseMetadataManifestXml(getMetadata());
    }

    /**
     * Leaves location and templates null, so exists returns false and getTemplate returns null
     * until a subclass calls parseMetadataManifestXml.
     */
    public TemplateRepository() {

    }

    public Templates getTemplates() {
        return templates;
    }

    @Override
    public void setLocation(URL location) {
        this.location = location;
    }

    @Override
    public URL getLocation() {
        return location;
    }

    @Override
    public InputStream getMetadata() throws IOException, HttpException, InvalidMetaDataException {
        return findLatestMetadata(location);
    }

    @Override
    public boolean exists(String name) {
        if (templates != null) {
            return templates.contains(name);
        }
        return false;
    }

    /**
     * Returns null without throwing when the stream is null or parser setup, XML parsing or
     * reading fails; on success it also stores the result in the templates field.
     */
    protected Templates parseMetadataManifestXml(InputStream inputStream) {
        try {
            if (inputStream == null) {
                return null;
            }

            TemplateXmlParser templateXmlParser = new TemplateXmlParser();
            templateXmlParser.parse(inputStream);

            templates = templateXmlParser.getTemplates();

            return templates;

        } catch (ParserConfigurationException pce) {
            return null;
        } catch (SAXException saxe) {
            return null;
        } catch (IOException ioe) {
            return null;
        }
    }

    /**
     * The archive sits under the location by name and version: with name foo and version 1.0, a
     * location L gives L/foo/1.0/foo-1.0.zip.
     */
    protected URL getUrlOfTemplateArchive(Template template) throws IOException, HttpException,
            TcsVersionFailedException {
        String templateName = template.getName();
        String templateVersion = template.getTemplateVersion();

        return new URL(this.location.toString() + "/" + templateName + "/" + templateVersion + "/" + templateName + "-"
                + templateVersion + ".zip");
    }

    /**
     * Returns null when no manifest was parsed or the name is not listed; a listed template that
     * fails isTemplateCompatibleWithTcsVersion throws instead of being downloaded.
     */
    public File getTemplate(String name) throws IOException, HttpException, TcsVersionFailedException,
            TemplateNotCompatibleException {
        if (templates != null && templates.contains(name)) {
            Template template = templates.getTemplate(name);

            if (templates.isTemplateCompatibleWithTcsVersion(template)) {
                URL source = getUrlOfTemplateArchive(template);
                return getFile(source);
            } else {
                throw new TemplateNotCompatibleException("Template " + template.getDisplayName()
                        + " is not compatible with this version of tc Server");
            }
        }
        return null;
    }

}
