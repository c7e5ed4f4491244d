/*
 * Holds the parsed remove-runtime arguments as an immutable value: the required version, the
 * optional runtimes and instances directories, and the no-prompt flag.
 */
package com.velrerix.tcruntime.instance.internal.removeruntime;

import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.File;

final class RemoveRuntimeContext {
    private final Version version;
    private final File instancesDirectory;
    private final File runtimesDirectory;
    private final boolean noPrompt;

    /**
     * The constructor takes the runtimes directory before the instances directory, unlike the
     * field order. A null directory means that option was not given.
     */
    RemoveRuntimeContext(Version version, File runtimesDirectory, File instancesDirectory, boolean noPrompt) {
        this.version = version;
        this.runtimesDirectory = runtimesDirectory;
        this.instancesDirectory = instancesDirectory;
        this.noPrompt = noPrompt;
    }

    public File getRuntimesDirectory() {
        return runtimesDirectory;
    }

    public boolean hasRuntimesDirectory() {
        return runtimesDirectory != null;
    }

    public File getInstancesDirectory() {
        return instancesDirectory;
    }

    public boolean hasInstancesDirectory() {
        return instancesDirectory != null;
    }

    public Version getVersion() {
        return version;
    }

    public boolean hasNoPrompt() {
        return noPrompt;
    }
}
