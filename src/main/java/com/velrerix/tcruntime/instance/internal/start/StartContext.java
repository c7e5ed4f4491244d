package com.velrerix.tcruntime.instance.internal.start;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

/**
 * Start needs the name, the directory and the seconds to wait before checking that the instance
 * runs.
 */
public class StartContext extends AbstractControlCommandContext {

    private final int wait;

    protected StartContext(String instanceName, File instanceDirectory, int wait) {
        super(instanceName, instanceDirectory);
        this.wait = wait;
    }

    public int getWait() {
        return wait;
    }
}
