/*
 * Holds what modify-version needs besides the inherited instance name and instances directory: the
 * requested version and a runtimes directory. Each of the two is optional, and has-methods let
 * callers test for absence.
 */
package com.velrerix.tcruntime.instance.internal.modifyversion;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceContext;
import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.File;

/**
 * Parsed modify-version options. A null field means that option was not given.
 */
final class ModifyVersionContext extends AbstractInstanceContext {

    private final Version version;

    private final File runtimesDirectory;

    ModifyVersionContext(String instanceName, File instancesDirectory, Version version, File runtimesDirectory) {
        super(instanceName, instancesDirectory);
        this.version = version;
        this.runtimesDirectory = runtimesDirectory;
    }

    /**
     * False when no version was given; getVersion then returns null.
     */
    public boolean hasVersion() {
        return this.version != null;
    }

    public Version getVersion() {
        return this.version;
    }

    public boolean hasRuntimesDirectory() {
        return this.runtimesDirectory != null;
    }

    public File getRuntimesDirectory() {
        return this.runtimesDirectory;
    }

}
