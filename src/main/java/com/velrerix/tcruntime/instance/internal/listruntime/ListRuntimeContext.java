package com.velrerix.tcruntime.instance.internal.listruntime;

import java.io.File;

/**
 * The <code>ListRuntimeContext</code> is used to hold the configuration options
 * for the {@link ListRuntimeCommand} with defaults if necessary.
 * 
 * @see ListRuntimeContextFactory
 * 
 */
final class ListRuntimeContext {
	
    /**
     * Null when no runtimes directory was given; the executor then leaves the manager's directory
     * unchanged.
     */
    private final File runtimesDirectory;
    /**
     * True only when --local was present on the command line.
     */
    private final boolean local;

    ListRuntimeContext(File runtimesDirectory, boolean local) {
        this.runtimesDirectory = runtimesDirectory;
        this.local = local;
    }

	public File getRuntimesDirectory() {
		return runtimesDirectory;
	}
	
	public boolean hasRuntimesDirectory() {
		return runtimesDirectory != null;
	}	
	
	public boolean hasLocal() {
		return local;
	}

}
