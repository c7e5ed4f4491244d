package com.velrerix.tcruntime.instance.internal.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Optional;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Downloads a URL with HttpClient; credentials travel as the URI's user info.
 */
public class HttpDownloader {

	URL url;

	private String username;

	private String password;

	public HttpDownloader(URL url) {
		super();
		this.url = url;
	}

	public HttpDownloader(URL url, String username, String password) {
		super();
		this.url = url;
		this.password = password;
		this.username = username;
	}

	/**
	 * Passes null credentials, which replace any given to the constructor, so this request carries
	 * no user info.
	 */
	public boolean get(File destination) throws HttpException, IOException, URISyntaxException {
		return get(destination, null, null);
	}

	/**
	 * Downloads the referenced URL and placed the content in the {@code
	 * destination}.
	 *
	 * @param destination
	 *            the location to download the file to.
	 * @return {@code true} if the download was successful.
	 * @throws HttpStatusHandlingException
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public boolean get(File destination, String username, String password)
			throws HttpStatusHandlingException, URISyntaxException, IOException {
		// These replace the constructor's credentials and are also used by a later get().
		this.username = username;
		this.password = password;
		OutputStream output = null;
		CloseableHttpClient client = HttpClientBuilder.create().build();

		try {
			HttpResponse response = getHttpResponse(client, username, password);
			HttpEntity entity = response.getEntity();

			// Only 2xx responses with a body are accepted; anything else becomes
			// HttpStatusHandlingException with the reason phrase and code.
			if (!(response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300)
					|| (entity == null)) {
				throw new HttpStatusHandlingException(response.getStatusLine().getReasonPhrase(),
						response.getStatusLine().getStatusCode());
			}

			// Download the entity to the destination file
			output = new FileOutputStream(destination);
			entity.writeTo(output);

		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException ex) {
				}
			}
			// Closing the client also closes the connection its response holds.
			client.close();
		}

		// Reached only when no exception was thrown, so the result is always true.
		return true;
	}

	/*
	 * Downloads the referenced URL to a temporary file. The file extension is
	 * taken from the Content-Disposition file name, falling back to the URL.
	 */
	public File get() throws HttpStatusHandlingException, Exception {
		OutputStream output = null;
		CloseableHttpClient client = HttpClientBuilder.create().build();

		try {
			HttpResponse response = getHttpResponse(client, username, password);
			HttpEntity entity = response.getEntity();

			if (!(response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300)
					|| (entity == null)) {
				throw new HttpStatusHandlingException(response.getStatusLine().getReasonPhrase(),
						response.getStatusLine().getStatusCode());
			}

			// Create the target file and download the content to it
			String filename = resolveFileName(response);
			String extension;
			if (filename != null && !filename.isEmpty()) {
				// May be null when the served name has no dot; createTempFile then uses the ".tmp"
				// suffix.
				extension = FileUtils.getFileExtension(filename);
			} else {
				extension = FileUtils.getFileExtension(url.getFile());
				if (extension == null || extension.isEmpty()) {
					extension = ".tmp";
				}
			}
			// The file is not marked for deletion; the caller owns it.
			File destination = File.createTempFile("tcserver-", extension);
			output = new FileOutputStream(destination);
			entity.writeTo(output);

			return destination;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException ex) {
				}
			}
			// Closing the client also closes the connection its response holds.
			client.close();
		}
	}

	private HttpResponse getHttpResponse(CloseableHttpClient client, String username, String password)
			throws URISyntaxException, IOException {
		// Set up credentials for the caller's client, which the caller closes
		URIBuilder uriBuilder = new URIBuilder(url.toURI());
		// User info is added only when both values are non-null.
		if (username != null && password != null) {
			uriBuilder.setUserInfo(username, password);
		}

		// Download the file
		HttpGet httpget = new HttpGet(uriBuilder.build());
		return client.execute(httpget);
	}

	/**
	 * Returns the first "filename" parameter of the first Content-Disposition header: 'attachment;
	 * filename="x.tar.gz"' gives "x.tar.gz". Null when absent.
	 */
	private String resolveFileName(HttpResponse response) {
		if (response == null) {
			return null;
		} else {
			Optional<String> found = Optional.empty();

			Header header = response.getFirstHeader("Content-Disposition");
			if (header == null)
				return null;

			for (HeaderElement element : header.getElements()) {
				NameValuePair filename = element.getParameterByName("filename");
				if (filename != null) {
					found = Optional.of(filename.getValue());
					break;
				}
			}
			return found.orElse(null);
		}
	}
}
