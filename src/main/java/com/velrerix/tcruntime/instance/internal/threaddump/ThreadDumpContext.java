/*
 * Holds one thread-dump request: the inherited instance name and directory, an optional Java home,
 * the interval and the count. Every field is final and is set once by the package-private
 * constructor.
 */
package com.velrerix.tcruntime.instance.internal.threaddump;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;

public class ThreadDumpContext extends AbstractControlCommandContext {

    /**
     * Null when neither --java-home nor the java.home setting was given.
     */
    private final File javaHome;

    /**
     * Seconds between dumps, taken as parsed; no range is checked here.
     */
    private final int interval;

    /**
     * Number of dumps, taken as parsed; zero or negative values are not rejected here.
     */
    private final int count;

    ThreadDumpContext(String instanceName, File instanceDirectory, File javaHome, int interval, int count) {
        super(instanceName, instanceDirectory);
        this.javaHome = javaHome;
        this.interval = interval;
        this.count = count;
    }

    public boolean hasJavaHome() {
        return javaHome != null;
    }

    public File getJavaHome() {
        return javaHome;
    }

    public int getInterval() {
        return interval;
    }

    public int getCount() {
        return count;
    }
}
