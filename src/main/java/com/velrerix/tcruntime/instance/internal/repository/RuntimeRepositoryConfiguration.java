/*
 * Copies the repository URL, credentials and runtimes directory out of the properties once, at
 * construction. Later changes to the properties are not seen.
 */
package com.velrerix.tcruntime.instance.internal.repository;

import com.velrerix.tcruntime.instance.internal.util.TcServerConfigurationProperties;

/**
 * The runtime repository settings read from the tc Server configuration properties.
 */
public class RuntimeRepositoryConfiguration {
	private final String location;
	private final String username;
	private final String password;
	private final String runtimesDirectory;

	public RuntimeRepositoryConfiguration(TcServerConfigurationProperties properties) {
		this.location = properties.getProperty(TcServerConfigurationProperties.PROP_RUNTIME_REPOSITORY_URL);
		this.username = properties.getProperty(TcServerConfigurationProperties.PROP_RUNTIME_REPOSITORY_USERNAME);
		this.password = properties.getProperty(TcServerConfigurationProperties.PROP_RUNTIME_REPOSITORY_PASSWORD);
		// RuntimeRepository passes runtimesDirectory straight to new File, so a missing value
		// there fails with NullPointerException.
		this.runtimesDirectory = properties.getProperty(TcServerConfigurationProperties.RUNTIMES_DIRECTORY);
	}

	/**
	 * The repository URL; null when runtimeRepositoryName is not set.
	 */
	public String getLocation() {
		return location;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getRuntimesDirectory() {
		return runtimesDirectory;
	}
}
