/*
 * Fans one environment out to several writers and reports the union of the paths they write.
 */
package com.velrerix.tcruntime.instance.internal.environment;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes the environment through each of its writers in turn.
 */
final class DelegatingEnvironmentWriter implements EnvironmentWriter {

    private final EnvironmentWriter[] writers;

    DelegatingEnvironmentWriter(EnvironmentWriter... writers) {
        this.writers = writers;
    }

    @Override
    public void writeEnvironment(Environment environment) throws IOException {
        // Writers run in the order given; an IOException from one ends the loop, so the writers
        // after it are not called.
        for (EnvironmentWriter writer : writers) {
            writer.writeEnvironment(environment);
        }
    }

    @Override
    public Set<String> getModifiedFilePaths() {
        // A set, so a path reported by two writers appears only once.
        Set<String> paths = new HashSet<String>();
        for (EnvironmentWriter writer : writers) {
            paths.addAll(writer.getModifiedFilePaths());
        }
        return paths;
    }
}
