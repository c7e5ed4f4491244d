package com.velrerix.tcruntime.instance.internal.versions;

import java.io.File;

/**
 * Pins an instance to the runtime version it runs on.
 */
public interface VersionPinner {

    /**
     * @param runtimesDirectory the runtimes directory given by the user, or null
     */
    void pin(String instanceName, File instanceRoot, Version version, File runtimesDirectory);
}
