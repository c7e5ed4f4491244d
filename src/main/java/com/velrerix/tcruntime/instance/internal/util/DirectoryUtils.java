/*
 * Maps JVM system properties to the installation, runtime, templates and default instance
 * directories, with the templates folder resolved under the runtime directory.
 */
package com.velrerix.tcruntime.instance.internal.util;

import java.io.File;

public final class DirectoryUtils {

	private DirectoryUtils() {
	}

	public static File getInstallationDirectory() {
		return new File(getProperty("installation.directory"));
	}

	public static File getRuntimeDirectory() {
		return new File(getProperty("runtime.directory"));
	}

	public static File getTemplatesDirectory() {
		return new File(getRuntimeDirectory(), "templates");
	}

	public static File getDefaultInstanceDirectory() {
		return new File(getProperty("default.instance.directory"));
	}

	private static String getProperty(String key) {
		String value = System.getProperty(key);
		// Only a missing property throws; an empty string is returned and becomes an empty path.
		if (value == null) {
			throw new IllegalArgumentException(String.format("Property '%s' must be set", key));
		}
		return value;
	}
}
