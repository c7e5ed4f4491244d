package com.velrerix.tcruntime.instance.internal.util;

import java.util.Locale;

/**
 * The families of operating systems the program tells apart.
 */
public enum OsFamily {

	WINDOWS, UNIX;

	/**
	 * @return the family of the operating system this JVM runs on
	 */
	public static OsFamily current() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("windows") ? WINDOWS : UNIX;
	}

	@Override
	public String toString() {
		return name().toLowerCase(Locale.ENGLISH);
	}
}
