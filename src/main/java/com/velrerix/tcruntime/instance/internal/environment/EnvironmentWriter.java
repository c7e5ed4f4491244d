package com.velrerix.tcruntime.instance.internal.environment;

import java.io.IOException;
import java.util.Set;

public interface EnvironmentWriter {

    void writeEnvironment(Environment environment) throws IOException;

    /**
     * @return the paths, relative to the instance directory, that writeEnvironment writes
     */
    Set<String> getModifiedFilePaths();
}
