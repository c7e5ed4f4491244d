package com.velrerix.tcruntime.instance.internal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Manages tc Runtime configuration
 * 
 */
public class TcServerConfigurationProperties {

	/** Property to determine whether downloading of missing Runtimes is allowed */
	public static final String PROP_DOWNLOAD_MISSING_RUNTIMES = "runtimes.ondemand";

	/** Property to access tc Runtime repository URL */
	public static final String PROP_RUNTIME_REPOSITORY_URL = "runtimeRepositoryName";

	/** Property to access tc Runtime repository username */
	public static final String PROP_RUNTIME_REPOSITORY_USERNAME = "runtimeRepositoryUsername";

	/** Property to access tc Runtime repository password */
	public static final String PROP_RUNTIME_REPOSITORY_PASSWORD = "runtimeRepositoryPassword";

	/** Property to determine the timeout for repository access */
	public static final String PROP_RUNTIME_REPOSITORY_TIMEOUT = "runtimeRepositoryTimeout";

	/** Property default to determine the timeout for repository access */
	public static final String RUNTIME_REPOSITORY_TIMEOUT = "20";

	/** Property to determine the location of the Runtimes directory */
	public static final String RUNTIMES_DIRECTORY = "runtimes.directory";

	/** System Property to override location to external tc Server Configuration Properties */
	private static final String PROPERTIES_LOCATION_OVERRIDE_PROPERTY = "tcserverconfigurationproperties.location";

	/** Default location for user's tc Server Configuration Properties */
	private static final String USER_CONFIGURATION_PROPERTIES = String.format("%s%s%s%s%s", System
			.getProperty("user.home"), File.separator, ".pivotal", File.separator, "tcserver.properties");

	/** Default location for installation's tc Server Configuration Properties */
	private static final File INSTALL_CONFIGURATION_PROPERTIES = new File(new File(
			System.getProperty("installation.directory"), "conf"), "tcserver.properties");

	/** Property to manage the log level */
	private static final String LOG_LEVEL = "log.level";

	/**
	 * The log level is compared case-insensitively against this value.
	 */
	private static final String DEBUG_LOG_LEVEL = "DEBUG";
	private static final String NONE_LOG_LEVEL = "NONE";

	private Properties properties;

	public TcServerConfigurationProperties() {
		// Must run before setDefaultRuntimesDirectory, which reads the loaded file properties.
		this.properties = load();

		// Set the tc Runtime directory
		setDefaultRuntimesDirectory();
	}

	/**
	 * Determine the location of the Runtime directory. This is relative to the installation
	 * directory.
	 */
	private void setDefaultRuntimesDirectory() {
		// A non-empty value in the loaded files or in system properties wins. Otherwise the
		// default is written into system properties, e.g. installation.directory=/opt/tc gives
		// /opt/tc/pivotal/runtimes. Nothing is set when installation.directory is unset.
		String value = properties.getProperty(RUNTIMES_DIRECTORY);
		if (value == null || value.isEmpty()) {
			value = System.getProperty(RUNTIMES_DIRECTORY);
			String installationDirectory = System.getProperty("installation.directory");

			if (installationDirectory != null && (value == null || value.isEmpty())) {
				String runtimesDirectory = String.format("%s%s%s%s%s", installationDirectory,
						File.separator, "pivotal", File.separator, "runtimes");
				System.setProperty(RUNTIMES_DIRECTORY, runtimesDirectory);
			}
		}
	}

	/**
	 * Retrieves a property from System or loaded properties
	 */
	public String getProperty(String key) {
		String value = null;

		value = System.getProperty(key);
		// System properties win, except for java.home, which always comes from the loaded files
		// and is null if they lack it.
		if (key.toLowerCase().equals("java.home") || value == null || value.isEmpty()) {
			value = properties.getProperty(key);
		}

		return value;
	}

	/**
	 * Retrieves a property from System, loaded properties or default value
	 */
	public String getProperty(String key, String defaultValue) {
		String value = System.getProperty(key);
		// Use System property by default except in the case of java.home where we want to
		// use that set in the loaded properties
		if (key.toLowerCase().equals("java.home") || value == null || value.isEmpty()) {
			value = properties.getProperty(key, defaultValue);
		}

		return value;
	}

	/**
	 * Retrieves a boolean property from System or loaded properties; "true" (any case)
	 * and "1" count as true.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {

		// The default is formatted as "true" or "false", so it passes the same test as a real
		// value.
		String value = System.getProperty(key);
		if (value == null || value.isEmpty()) {
			value = properties.getProperty(key, String.format("%s", defaultValue));
		}
		return (value.toLowerCase().equals("true") || value.equals("1"));
	}

	public String getLogLevel() {
		// Read only from the loaded files, never from system properties.
		return properties.getProperty(LOG_LEVEL, NONE_LOG_LEVEL);
	}

	public boolean isDebug() {
		return DEBUG_LOG_LEVEL.equals(getLogLevel().toUpperCase());
	}

	/**
	 * Load the properties for the installed tc Server. Note that this loading can be
	 * done independently of tc Server's bootstrap process.
	 */
	private Properties load() {
		Properties properties = new Properties();

		// The override property replaces the user file in the home directory, not the installation
		// file.
		String tcsConfigurationProperties = System.getProperty(PROPERTIES_LOCATION_OVERRIDE_PROPERTY,
				USER_CONFIGURATION_PROPERTIES);
		File userConfigurationProperties = new File(tcsConfigurationProperties);

		// The installation file loads first so that the user file, loaded second, replaces any
		// duplicate keys.
		if (INSTALL_CONFIGURATION_PROPERTIES.canRead()) {
			loadFromFile(properties, INSTALL_CONFIGURATION_PROPERTIES);
		}

		// user configuration properties override those of the installation
		if (userConfigurationProperties.canRead()) {
			loadFromFile(properties, userConfigurationProperties);
		}

		return properties;
	}

	/**
	 * Load the properties file into the given properties, ignoring read errors.
	 * Note that this loading can be done independently of tc Server's
	 * bootstrap process.
	 */
	private void loadFromFile(Properties properties, File configurationFile) {
		// A read error is swallowed, and keys read before the failure stay in the properties.
		InputStream inputStream = null;
		try {
			if (configurationFile.exists() && configurationFile.canRead()) {
				inputStream = new FileInputStream(configurationFile);
				properties.load(inputStream);
			}
		} catch (IOException e) {
		} finally {
			IoUtils.closeQuietly(inputStream);
		}
	}
}
