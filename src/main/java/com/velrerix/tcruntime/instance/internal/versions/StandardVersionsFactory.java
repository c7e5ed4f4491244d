package com.velrerix.tcruntime.instance.internal.versions;

import java.io.File;
import java.util.HashMap;

/**
 * Makes the {@link Versions} of the tomcat-* runtime directories in a runtimes directory.
 */
public final class StandardVersionsFactory {

    public Versions create(File runtimesDirectory) {
        Versions versions = new Versions(new HashMap<Version, File>());
        versions.addFromDirectory(runtimesDirectory);
        return versions;
    }
}
