package com.velrerix.tcruntime.instance.internal.repository;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpException;

/**
 * A Repository implementation is the interface to locate binaries of Apps,
 * Templates or Servers from a web repository. A Repository could be for example
 * Artifactory.
 *
 */
public interface Repository {

	/**
	 * Sets the location URL of this repository
	 *
	 * @param location the location of where the repository resides
	 */
	public void setLocation(URL location);

	/**
	 * Returns the location URL of this repository
	 *
	 * @return URL the URL location of this repository
	 */
	public URL getLocation();

	/**
	 * Gets the metadata manifest from the repository, generally this is a Maven
	 * pom, but for example from the tc Server template repository there is
	 * manifest.xml for all of the versions of templatebuilder in the repository. The
	 * provided {@link java.io.InputStream} will be the InputStream of that
	 * metadata manifest.
	 *
	 * @return the {@link java.io.InputStream} of the metadata manifest
	 * @throws HttpException
	 * @throws IOException
	 * @throws InvalidMetaDataException
	 * @see {@link java.io.InputStream}
	 */
	public InputStream getMetadata() throws HttpException, IOException, InvalidMetaDataException;

	/**
	 * Determines if a location exists in the provided metadata from getMetadata()
	 *
	 * @param location
	 * @return true if that location exists in the metadata manifest and false if not
	 */
	public boolean exists(String location);
}
