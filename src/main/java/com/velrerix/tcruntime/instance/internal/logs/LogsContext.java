/*
 * Carries the logs command's instance name and instance directory, both handed to the inherited
 * control-command context.
 */
package com.velrerix.tcruntime.instance.internal.logs;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

public class LogsContext extends AbstractControlCommandContext {

    LogsContext(String instanceName, File instanceDirectory) {
        super(instanceName, instanceDirectory);
    }
}
