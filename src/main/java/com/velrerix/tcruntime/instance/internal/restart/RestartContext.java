package com.velrerix.tcruntime.instance.internal.restart;

import com.velrerix.tcruntime.instance.internal.stop.StopContext;

import java.io.File;

/**
 * Restart takes the same name, directory and timeout as stop, so it reuses the stop context, and
 * adds the wait of start.
 */
public class RestartContext extends StopContext {

    private final int wait;

    protected RestartContext(String instanceName, File instanceDirectory, int timeout, int wait) {
        super(instanceName, instanceDirectory, timeout);
        this.wait = wait;
    }

    public int getWait() {
        return wait;
    }
}
