/*
 * Given an instance root directory, supplies the directories that hold its logs and its
 * configuration.
 */
package com.velrerix.tcruntime.instance.internal.instances;

import java.io.File;

public interface InstanceInformation {
    public File getInstanceLogsDirectory(File instanceRootDirectory);

    public File getInstanceConfDirectory(File instanceRootDirectory);
    
}
