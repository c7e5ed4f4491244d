package com.velrerix.tcruntime.instance.internal.start;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

/**
 * Start needs only the name and directory; it takes no timeout.
 */
public class StartContext extends AbstractControlCommandContext {

    protected StartContext(String instanceName, File instanceDirectory) {
        super(instanceName, instanceDirectory);
    }
}
