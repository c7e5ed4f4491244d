/*
 * Holds shared string constants: two lifecycle event names and a default text encoding name.
 */
package com.velrerix.tcserver.util;

public class Constants {

	public static final String TC_LIFECYCLE_BEFORE_INIT_EVENT = "before_init";
	
	public static final String TC_LIFECYCLE_AFTER_INIT_EVENT = "after_init";
	
	public static final String TCS_DEFAULT_ENCODING = "UTF-8";
}
