/*
 * Holds a JVM home directory together with its architecture and name, each set once in the
 * constructor and returned unchanged by its getter; no argument is checked, so a null passes
 * straight through.
 */
package com.velrerix.tcruntime.instance.internal.templates;

import com.velrerix.tcruntime.instance.internal.vmproperties.VmArchitecture;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmName;

import java.io.File;

public final class VmProperties {

    private final File home;

    private final VmArchitecture arch;

    private final VmName name;

    public VmProperties(File home, VmArchitecture arch, VmName name) {
        this.home = home;
        this.arch = arch;
        this.name = name;
    }

    public File getHome() {
        return home;
    }

    public VmArchitecture getArch() {
        return arch;
    }

    public VmName getName() {
        return name;
    }

}
