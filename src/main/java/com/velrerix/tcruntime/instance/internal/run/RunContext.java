/*
 * Holds a run's instance name and directory; run adds no fields to the base context.
 */
package com.velrerix.tcruntime.instance.internal.run;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

public class RunContext extends AbstractControlCommandContext {

    RunContext(String instanceName, File instanceDirectory) {
        super(instanceName, instanceDirectory);
    }
}
