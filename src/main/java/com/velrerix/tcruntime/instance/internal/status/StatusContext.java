/*
 * Holds the instance name and directory for the status command and adds no fields to
 * AbstractControlCommandContext.
 */
package com.velrerix.tcruntime.instance.internal.status;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

public class StatusContext extends AbstractControlCommandContext {

    StatusContext(String instanceName, File instanceDirectory) {
        super(instanceName, instanceDirectory);
    }
}
