/*
 * Carries the optional instances directory for the list command and passes it to the parent
 * context with null as the first argument; hasInstancesDirectory reports whether a directory was
 * supplied.
 */
package com.velrerix.tcruntime.instance.internal.list;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceContext;

import java.io.File;

final class ListContext extends AbstractInstanceContext {

    private final File instanceDirectory;

    ListContext(File instanceDirectory) {
        super(null, instanceDirectory);
        this.instanceDirectory = instanceDirectory;
    }

    @Override
    public File getInstancesDirectory() {
        return this.instanceDirectory;
    }

    @Override
    public boolean hasInstancesDirectory() {
        return this.instanceDirectory != null;
    }
}
