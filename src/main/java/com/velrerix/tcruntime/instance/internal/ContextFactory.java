package com.velrerix.tcruntime.instance.internal;

/**
 * Creates a command's context from its command line arguments.
 */
public interface ContextFactory<C> {

	C create(String[] arguments) throws UsageException;
}
