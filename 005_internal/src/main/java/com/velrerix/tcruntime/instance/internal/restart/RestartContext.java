package com.velrerix.tcruntime.instance.internal.restart;

import com.velrerix.tcruntime.instance.internal.stop.StopContext;

import java.io.File;

/**
 * Restart takes the same name, directory and timeout as stop, so it reuses the stop context.
 */
public class RestartContext extends StopContext {

    protected RestartContext(String instanceName, File instanceDirectory, int timeout) {
        super(instanceName, instanceDirectory, timeout);
    }
}
