package com.velrerix.tcruntime.instance.internal.stop;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

/**
 * Stop takes the name, the directory and the seconds to wait for a graceful stop.
 */
public class StopContext extends AbstractControlCommandContext {

    private final int timeout;

    protected StopContext(String instanceName, File instanceDirectory, int timeout) {
        super(instanceName, instanceDirectory);
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
