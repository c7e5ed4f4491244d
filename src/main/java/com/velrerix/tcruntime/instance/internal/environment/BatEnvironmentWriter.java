package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

/**
 * Writes bin/setenv.bat, which Tomcat's catalina.bat calls, one "set NAME=value" line a variable.
 */
final class BatEnvironmentWriter extends SetenvEnvironmentWriter {

    BatEnvironmentWriter(File instanceDirectory, IndentingPrintStream out) {
        super(instanceDirectory, "bin/setenv.bat", "bin\\setenv.bat", String.format("@echo off%nrem Edit this file to set custom options%n"),
            "set %s=%s%n", "%%%s%%", ";", out);
    }
}
