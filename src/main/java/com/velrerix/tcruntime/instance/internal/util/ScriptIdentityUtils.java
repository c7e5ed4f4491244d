package com.velrerix.tcruntime.instance.internal.util;

/**
 * Tells which script started the program. Each launcher sets the system property script.name; the
 * tcserver launcher is the default.
 */
public final class ScriptIdentityUtils {

	private static final String TC_SERVER_SCRIPT_NAME = "tcserver";

	private ScriptIdentityUtils() {
	}

	public static String getScriptName() {
		return System.getProperty("script.name", TC_SERVER_SCRIPT_NAME);
	}

	public static String getUsage() {
		return getScriptName() + " <command> [command-options]";
	}

	public static String getAdminScriptName() {
		return "tcruntime-admin" + (OsFamily.current() == OsFamily.WINDOWS ? ".bat" : ".sh");
	}

	public static String getAdminUsage() {
		return getAdminScriptName() + " <command> [command-options]";
	}

	public static boolean isTcServerScript() {
		return TC_SERVER_SCRIPT_NAME.equals(getScriptName());
	}
}
