/*
 * Loads configuration from the installation's conf/tcserver.properties and then overlays at most
 * one user file. Lookups let non-empty system properties override those values. The constructor
 * loads first and then, when runtimes.directory is set nowhere, writes a default for it into the
 * JVM-wide system properties, where later getProperty calls find it. java.home and the log level
 * are read only from the files.
 */
package com.velrerix.tcruntime.instance.internal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TcServerConfigurationProperties {
	public static final String PROP_DOWNLOAD_MISSING_RUNTIMES = "runtimes.ondemand";

	public static final String PROP_RUNTIME_REPOSITORY_URL = "runtimeRepositoryName";

	public static final String PROP_TEMPLATE_REPOSITORY_URL = "templateRepositoryName";

	public static final String PROP_RUNTIME_REPOSITORY_USERNAME = "runtimeRepositoryUsername";

	public static final String PROP_RUNTIME_REPOSITORY_PASSWORD = "runtimeRepositoryPassword";

	public static final String PROP_RUNTIME_REPOSITORY_TIMEOUT = "runtimeRepositoryTimeout";

	public static final String RUNTIME_REPOSITORY_TIMEOUT = "20";

	public static final String RUNTIMES_DIRECTORY = "runtimes.directory";

	/**
	 * When this system property is non-empty, its value becomes the sole user file path and
	 * replaces both home-directory locations.
	 */
	private static final String PROPERTIES_LOCATION_OVERRIDE_PROPERTY = "tcserverconfigurationproperties.location";

	/**
	 * Built once at class load from user.home, giving home/.tcserver/tcserver.properties.
	 */
	private static final String USER_CONFIGURATION_PROPERTIES = String.format("%s%s%s%s%s",
			System.getProperty("user.home"), File.separator, ".tcserver", File.separator, "tcserver.properties");

	private static final String DEPRECATED_USER_CONFIGURATION_PROPERTIES = String.format("%s%s%s%s%s",
			System.getProperty("user.home"), File.separator, ".pivotal", File.separator, "tcserver.properties");

	/**
	 * Resolved at class load. If installation.directory is unset, the File parent is null and the
	 * path becomes conf/tcserver.properties relative to the working directory.
	 */
	private static final File INSTALL_CONFIGURATION_PROPERTIES = new File(
			new File(System.getProperty("installation.directory"), "conf"), "tcserver.properties");

	private static final String LOG_LEVEL = "log.level";

	private static final String DEBUG_LOG_LEVEL = "DEBUG";

	private static final String NONE_LOG_LEVEL = "NONE";

	private Properties properties;

	public TcServerConfigurationProperties() {
		this.properties = load();
		setDefaultRuntimesDirectory();
	}

	/**
	 * If neither the configuration properties nor the system properties define
	 * runtimes.directory, the system property is set to the runtimes directory
	 * next to the installation directory.
	 */
	private void setDefaultRuntimesDirectory() {
		String value = properties.getProperty(RUNTIMES_DIRECTORY);

		// A default is written only when the file value and the system property are both empty and
		// installation.directory is set. For example, "/opt/tc/bin" gives
		// "/opt/tc/bin/../runtimes" on Unix, and the path is not normalized.
		if (value == null || value.isEmpty()) {
			value = System.getProperty(RUNTIMES_DIRECTORY);

			String installationDirectory = System.getProperty("installation.directory");
			if (installationDirectory != null) {
				if (value == null || value.isEmpty()) {
					String runtimesDirectory = String.format("%s%s%s%s%s", installationDirectory, File.separator, "..", File.separator, "runtimes");
					System.setProperty(RUNTIMES_DIRECTORY, runtimesDirectory);
				}
			}
		}
	}

	/**
	 * Allows for the system to override configuration parameters
	 * @param key
	 * @return
	 */
	public String getProperty(String key) {
		String value = System.getProperty(key);

		// java.home is never taken from the system properties, only from the configuration properties.
		if (key.toLowerCase().equals("java.home") || value == null || value.isEmpty()) {
			value = properties.getProperty(key);
		}

		return value;
	}

	/**
	 * Allows for the system to override configuration parameters
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getProperty(String key, String defaultValue) {
		String value = System.getProperty(key);

		// See getProperty(String key)
		if (key.toLowerCase().equals("java.home") || value == null || value.isEmpty()) {
			// defaultValue applies only when the files lack the key, and a non-empty system
			// property never reaches it.
			value = properties.getProperty(key, defaultValue);
		}

		return value;
	}

	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = System.getProperty(key);
		if (value == null || value.isEmpty()) {
			// Unlike getProperty, java.home gets no special case here.
			value = properties.getProperty(key, String.format("%s", defaultValue));
		}

		// Only "true" in any case, or "1", counts as true, so "yes" or an empty file value gives
		// false. The default is rendered as "true" or "false" so that it passes the same test.
		return value.toLowerCase().equals("true") || value.equals("1");
	}

	public String getLogLevel() {
		// System properties are not consulted for the log level.
		return properties.getProperty(LOG_LEVEL, NONE_LOG_LEVEL);
	}

	public boolean isDebug() {
		// The match is case-insensitive, so "debug" also enables debug.
		return DEBUG_LOG_LEVEL.equals(getLogLevel().toUpperCase());
	}

	private Properties load() {
		Properties properties = new Properties();

		String tcsConfigurationProperties = System.getProperty(PROPERTIES_LOCATION_OVERRIDE_PROPERTY);

		File userConfigurationProperties = null;
		// A non-empty override path is used even if it is unreadable, and in that case only the
		// install file loads.
		if (tcsConfigurationProperties != null && !tcsConfigurationProperties.isEmpty()) {
			userConfigurationProperties = new File(tcsConfigurationProperties);
		} else {

			if (new File(DEPRECATED_USER_CONFIGURATION_PROPERTIES).canRead()) {
				userConfigurationProperties = new File(DEPRECATED_USER_CONFIGURATION_PROPERTIES);
			}

			// This is checked after the deprecated location, so when both are readable the
			// .tcserver file wins.
			if (new File(USER_CONFIGURATION_PROPERTIES).canRead()) {
				userConfigurationProperties = new File(USER_CONFIGURATION_PROPERTIES);
			}
		}

		// Load the default properties from the install location. These proprerties are overriden by the user
		// properties
		if (INSTALL_CONFIGURATION_PROPERTIES.canRead()) {
			// Install values load first so that keys repeated in the user file replace them.
			loadFromFile(properties, INSTALL_CONFIGURATION_PROPERTIES);
		}

		// The user configuratoin properties can override the default properties from the install
		if (userConfigurationProperties != null && userConfigurationProperties.canRead()) {
			loadFromFile(properties, userConfigurationProperties);
		}

		return properties;
	}

	private void loadFromFile(Properties properties, File configurationFile) {
		InputStream inputStream = null;
		try {
			// Read errors are swallowed, so a missing or unreadable file contributes no entries
			// instead of failing construction.
			if (configurationFile.exists() && configurationFile.canRead()) {
				inputStream = new FileInputStream(configurationFile);
				properties.load(inputStream);
			}
		} catch (IOException e) {
			// Do nothing because this should fail silently.
			// return defaults.
		} finally {
			IoUtils.closeQuietly(inputStream);
		}
	}
}
