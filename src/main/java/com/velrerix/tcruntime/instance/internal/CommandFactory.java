package com.velrerix.tcruntime.instance.internal;

/**
 * Creates a {@link Command} and reports its summary without creating it.
 */
public interface CommandFactory {

	String getSummary();

	Command create();
}
