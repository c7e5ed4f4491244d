package com.velrerix.tcruntime.instance.internal.version;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceContext;

import java.io.File;

/**
 * A null instance name asks for the tc Server version.
 */
public class VersionContext extends AbstractInstanceContext {

    VersionContext(String instanceName, File instancesDirectory) {
        super(instanceName, instancesDirectory);
    }
}
