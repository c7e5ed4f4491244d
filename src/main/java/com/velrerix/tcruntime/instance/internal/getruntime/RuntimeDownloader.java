package com.velrerix.tcruntime.instance.internal.getruntime;

import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeNotFoundException;

import java.io.File;
import java.util.List;

/**
 * Lists and fetches runtime archives whose keys end in {@code -<runtime version>-<tc Server
 * version>.zip}.
 */
public abstract class RuntimeDownloader {

	/**
	 * Each entry is {@code <tc Server version>:<runtime version>}.
	 */
	public abstract List<String> getAvailableRuntimes() throws Exception;

	public abstract File getRuntimeFromVersionString(String version, String tcsVersion, File targetDir)
			throws RuntimeNotFoundException;

	public abstract File getRuntime(String name, File targetDir);

	/**
	 * Maps {@code .../name-9.0.98-4.1.zip} to {@code 4.1:9.0.98}; null for a key of another form.
	 */
	protected String getRuntimeVersion(String key) {
		String name = getBaseName(key);
		if (!name.endsWith(".zip")) {
			return null;
		}
		name = name.substring(0, name.length() - ".zip".length());
		int tcsStart = name.lastIndexOf('-');
		int runtimeStart = tcsStart > 0 ? name.lastIndexOf('-', tcsStart - 1) : -1;
		if (runtimeStart < 0 || runtimeStart + 1 == tcsStart || tcsStart + 1 == name.length()) {
			return null;
		}
		return name.substring(tcsStart + 1) + ":" + name.substring(runtimeStart + 1, tcsStart);
	}

	/**
	 * The last segment of a key.
	 */
	protected String getBaseName(String key) {
		return key.substring(key.lastIndexOf('/') + 1);
	}
}
