/*
 * Maps an instance root to its logs and conf subdirectories, without checking that they exist.
 */
package com.velrerix.tcruntime.instance.internal.instances;

import java.io.File;

public class StandardInstanceInformation implements InstanceInformation {

    public File getInstanceLogsDirectory(File instanceRoot) {
        return new File(instanceRoot, "logs");
    }

    public File getInstanceConfDirectory(File instanceRoot) {
        return new File(instanceRoot, "conf");
    }
}
