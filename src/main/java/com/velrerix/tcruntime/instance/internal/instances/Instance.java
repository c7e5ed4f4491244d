package com.velrerix.tcruntime.instance.internal.instances;

import com.velrerix.tcruntime.instance.internal.layout.Layout;
import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.File;
import java.io.Serializable;

/**
 * compareTo looks only at the name, while equals stays identity. Sorted collections therefore
 * treat same-named instances as duplicates even when their directories or versions differ.
 */
public class Instance implements Comparable<Instance>, Serializable {
    private final File instancesDirectory;
    private final String name;
    private final Version runtimeVersion;
    private final File runtimesDirectory;
    private final File instanceRootDirectory;
    private Layout layout;

    public Instance(File instancesDirectory, String name, File runtimesDirectory, Version runtimeVersion,
        Layout layout) {
        this.instancesDirectory = instancesDirectory;
        this.name = name;
        this.runtimeVersion = runtimeVersion;
        this.runtimesDirectory = runtimesDirectory;
        this.layout = layout;
        // Computed once here. For instancesDirectory /srv/inst and name web, it is /srv/inst/web.
        this.instanceRootDirectory = new File(instancesDirectory, name);
    }

    /**
     * @return The directory that contains the instance directory.
     */
    public File getInstancesDirectory() {
        return instancesDirectory;
    }

    /**
     * @return The name of the instance.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns: the tcRuntime instance root directory.
     * 
     * @return The instance root directory.
     */
    public File getInstanceRootDirectory() {
        return instanceRootDirectory;
    }

    /**
     * @return The version of the runtime that the instance uses
     */
    public Version getRuntimeVersion() {
        return runtimeVersion;
    }

    /**
     * @return The directory that contains the runtimes
     */
    public File getRuntimesDirectory() {
        return runtimesDirectory;
    }

    /**
     * @return The layout of the instance
     */
    public Layout getLayout() {
        return layout;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(Instance o) {
        // A null name on either instance throws here.
        return name.compareTo(o.getName());
    }
}
