package com.velrerix.tcruntime.instance.internal.layout;

import java.util.Locale;

/**
 * How an instance is laid out: SEPARATE instances use a runtime of the runtimes directory as
 * CATALINA_HOME, COMBINED instances hold the runtime themselves.
 */
public enum Layout {

	SEPARATE, COMBINED;

	/**
	 * @param layout "separate" or "combined", in any case
	 * @throws IllegalArgumentException for any other text
	 */
	public static Layout parse(String layout) {
		return valueOf(layout.trim().toUpperCase(Locale.ENGLISH));
	}

	@Override
	public String toString() {
		return name().toLowerCase(Locale.ENGLISH);
	}
}
