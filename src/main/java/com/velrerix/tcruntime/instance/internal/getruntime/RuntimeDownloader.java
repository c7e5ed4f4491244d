package com.velrerix.tcruntime.instance.internal.getruntime;

import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeNotFoundException;

import java.io.File;
import java.math.BigInteger;
import java.util.Comparator;
import java.util.List;

/**
 * Lists and fetches runtime archives whose keys end in {@code -<runtime version>-<tc Server
 * version>.zip}.
 */
public abstract class RuntimeDownloader {

	private static final String DIGITS_BOUNDARY = "(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)";

	/**
	 * Orders keys and versions as text, except that runs of digits are compared as numbers, so
	 * 9.0.10 comes after 9.0.9.
	 */
	static final Comparator<String> VERSION_ORDER = (a, b) -> {
		String[] aParts = a.split(DIGITS_BOUNDARY);
		String[] bParts = b.split(DIGITS_BOUNDARY);
		for (int i = 0; i < aParts.length && i < bParts.length; i++) {
			int order = aParts[i].matches("\\d+") && bParts[i].matches("\\d+")
					? new BigInteger(aParts[i]).compareTo(new BigInteger(bParts[i])) : aParts[i].compareTo(bParts[i]);
			if (order != 0) {
				return order;
			}
		}
		return aParts.length != bParts.length ? Integer.compare(aParts.length, bParts.length) : a.compareTo(b);
	};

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
