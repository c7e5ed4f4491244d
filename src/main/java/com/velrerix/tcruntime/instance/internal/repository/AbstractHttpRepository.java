package com.velrerix.tcruntime.instance.internal.repository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A Repository implementation is the interface to locate binaries of Apps,
 * Templates or Servers from a web repository. A Repository could be for example
 * Artifactory.
 *
 */
public abstract class AbstractHttpRepository implements Repository {

	/**
	 * Counts retries of the current request in getHttpResponse; once it is above 3, a failed
	 * request is rethrown instead of retried. The end of each request resets it.
	 */
	int retries = 0;

	/**
	 * Takes a {@link URL} and returns an {@link InputStream} for it's contents
	 *
	 * @param url the URL to retrieve
	 * @return The {@link InputStream} for the contents of the URL
	 * @throws HttpException
	 * @throws IOException
	 * @see {@link java.io.InputStream}
	 */
    protected InputStream getInputStream(URL url) throws HttpException, IOException {
		HttpResponse response = getHttpResponse(url);
		checkForAcceptableStatusCode(response);

		HttpEntity entity = response.getEntity();
		// A response without an entity is reported as an HttpException that carries only the
		// reason phrase.
		if (entity != null) {
			return entity.getContent();
		}
		else {
			throw new HttpException(response.getStatusLine().getReasonPhrase());
		}
	}

    /**
     * User info is set only when both username and password are non-null.
     */
    protected URL addUsernamePasswordToURL(URL url, String username, String password) throws URISyntaxException, MalformedURLException {
        URIBuilder uriBuilder = new URIBuilder(url.toURI());
        if (username != null && password != null) {
            uriBuilder.setUserInfo(username, password);
        }
        return uriBuilder.build().toURL();
    }

    /**
     * Takes a {@link URL} and returns the contents of the URL in a temporary file, the
     * filename of the temporary file is set from the HTTP header X-Artifactory-Filename,
     * which is set by the Artifactory server.
     *
     * @param url the URL to download
     * @return The {@link File} for the contents of the URL
     * @throws HttpException
     * @throws IOException
     * @see {@link java.io.File}
     */
    protected File getFile(URL url) throws HttpException, IOException {
		HttpResponse response = getHttpResponse(url);
		checkForAcceptableStatusCode(response);

		Header filename = response.getFirstHeader("X-Artifactory-Filename");
		HttpEntity entity = response.getEntity();
		try {
			// The header value, or without the header the last segment of the URL path, becomes the
			// temp file prefix, which File.createTempFile requires to be at least three characters
			// long. The suffix has no dot, so a header of "a.zip" gives a name like "a.zip<random>tmp".
			File tempFile = File.createTempFile(filename != null ? filename.getValue() : new File(url.getPath()).getName(), "tmp");
			tempFile.deleteOnExit();
			OutputStream fos = new FileOutputStream(tempFile);
			try {
				entity.writeTo(fos);
			}
			finally {
				fos.close();
			}
			return tempFile;
		}
		catch (IOException e) {
			// Only the message of the original exception is kept, together with the temp
			// directory.
			throw new IOException("Error while creating temporary file in: " + System.getProperty("java.io.tmpdir")
					+ ": " + e.getMessage());
		}
	}

	protected void checkForAcceptableStatusCode(HttpResponse response) throws HttpException {
		int statusCode = response.getStatusLine().getStatusCode();
		// Only 200 counts as success. Any other code, including other 2xx codes, raises
		// HttpException.
		if (statusCode != 200) {
			throw new HttpException("Unexpected response code: " + statusCode + ":"
					+ response.getStatusLine().getReasonPhrase());
		}
	}

	/**
	 * Creates a {@link HttpGet} {@link HttpResponse} of the repository at the given {@link java.net.URL}.
	 *
	 * @param url the url to access
	 * @return The generated {@link HttpResponse}
	 * @throws HttpException
	 * @see {@link org.apache.http.HttpResponse}
	 */
    protected HttpResponse getHttpResponse(URL url) throws HttpException {
		try {
			// A new client is built for every request, including every retry.
			HttpClient client = HttpClientBuilder.create().build();
			HttpGet get = new HttpGet(url.toURI());
            HttpResponse response = client.execute(get);
            // The status is checked inside the try so that a non-200 response reaches the
            // HttpException branch and is retried.
            checkForAcceptableStatusCode(response);
            retries = 0;
            return response;
		}
		catch (IOException e) {
			throw new HttpException(e.getMessage());
		} catch (URISyntaxException e) {
		    throw new HttpException(e.getMessage());
        } catch (HttpException e) {
            // With retries starting at 0 this allows five attempts in all. IOException and
            // URISyntaxException are never retried.
            if (retries > 3) {
                retries = 0;
                throw new HttpException(e.getMessage());
            } else {
                retries++;
                return getHttpResponse(url);
            }
        }
	}

	/**
	 * Takes a {@link URL} of an artifact version root and looks in the metadata
	 * directory for the latest metadata of that artifact.
	 *
	 * @param url the url to the artifact directory
	 * @return The {@link java.io.InputStream}s to the contents of the URL
	 * @throws InvalidMetaDataException
	 * @see {@link java.io.InputStream}
	 */
	protected InputStream findLatestMetadata(URL url) throws InvalidMetaDataException {
		try {
			String urlString = url.toString();
			// For a location of .../repo this requests .../repo/metadata/maven-metadata.xml.
			URL metaUrl = new URL(urlString + "/metadata/maven-metadata.xml");

			InputStream metadataInputStream = getInputStream(metaUrl);
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
			// Remote metadata must not pull in external entities or DTDs
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			Document dom = builder.parse(metadataInputStream);
			XPath xpath = XPathFactory.newInstance().newXPath();
			String expression = "//latest";
			// Only the first <latest> element in document order is used.
			Node node = (Node) xpath.evaluate(expression, dom, XPathConstants.NODE);
			String latestVersion = node.getTextContent();
			// If latest is "1.2", this requests .../metadata/1.2/metadata-1.2.xml. The returned
			// stream is left open for the caller.
			return getInputStream(new URL(urlString + "/metadata/" + latestVersion + "/metadata-" + latestVersion + ".xml"));
		}
		catch (ParserConfigurationException e) {
			// Every checked failure is rethrown as InvalidMetaDataException with the message only.
			throw new InvalidMetaDataException(e.getMessage());
		}
		catch (SAXException e) {
		    throw new InvalidMetaDataException(e.getMessage());
		}
		catch (XPathExpressionException e) {
		    throw new InvalidMetaDataException(e.getMessage());
		}
		catch (HttpException e) {
		    throw new InvalidMetaDataException(e.getMessage());
		}
		catch (MalformedURLException e) {
		    throw new InvalidMetaDataException(e.getMessage());
		}
		catch (IOException e) {
		    throw new InvalidMetaDataException(e.getMessage());
		}

	}
}
