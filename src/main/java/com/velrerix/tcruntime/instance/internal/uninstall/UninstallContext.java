/*
 * Holds only the instance name and directory from the base control context; uninstall adds no
 * fields of its own.
 */
package com.velrerix.tcruntime.instance.internal.uninstall;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

public class UninstallContext extends AbstractControlCommandContext {

    UninstallContext(String instanceName, File instanceDirectory) {
        super(instanceName, instanceDirectory);
    }

}
