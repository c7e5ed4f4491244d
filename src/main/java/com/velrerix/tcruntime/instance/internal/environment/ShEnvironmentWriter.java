package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.io.IOException;

/**
 * Writes bin/setenv.sh, which Tomcat's catalina.sh sources. Each variable is one unindented
 * NAME="value" line; the script also names the PID file and is made executable.
 */
final class ShEnvironmentWriter extends SetenvEnvironmentWriter {

    ShEnvironmentWriter(File instanceDirectory, IndentingPrintStream out) {
        super(instanceDirectory, "bin/setenv.sh", "bin/setenv.sh", String.format("#!/bin/sh%n# Edit this file to set custom options%n"),
            "%s=\"%s\"%n", "$%s", ":", out);
    }

    @Override
    String contents(Environment environment) {
        return super.contents(environment) + line("CATALINA_PID", "$CATALINA_BASE/logs/tcserver.pid");
    }

    @Override
    public void writeEnvironment(Environment environment) throws IOException {
        super.writeEnvironment(environment);
        setenv.setExecutable(true);
    }
}
