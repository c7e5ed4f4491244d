/*
 * Pins an instance by printing a progress line to the given stream, then handing the instance
 * root, version and runtimes directory to VersionUtils.createVersionIdentifier, which does the
 * writing.
 */
package com.velrerix.tcruntime.instance.internal.versions;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;

/**
 * Writes the instance's conf/tomcat.version.
 */
public final class StandardVersionPinner implements VersionPinner {

    private final IndentingPrintStream out;

    public StandardVersionPinner(IndentingPrintStream out) {
        this.out = out;
    }

    @Override
    public void pin(String instanceName, File instanceRoot, Version version, File runtimesDirectory) {
        out.println(String.format("Configuring instance '%s' to use tc Runtime %s", instanceName, version));
        VersionUtils.createVersionIdentifier(instanceRoot, version, runtimesDirectory);
    }
}
