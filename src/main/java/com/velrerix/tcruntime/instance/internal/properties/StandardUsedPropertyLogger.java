/*
 * Collects property names and values through log and, when display is called, prints them sorted
 * by name as an indented block under a heading. Nothing is printed if nothing was logged.
 */
package com.velrerix.tcruntime.instance.internal.properties;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.util.Map;
import java.util.TreeMap;

/**
 * Records the values given at the prompts of an interactive run and shows them at the end.
 */
public final class StandardUsedPropertyLogger implements PropertyDisplayer {

    private final IndentingPrintStream out;

    /**
     * The TreeMap keeps names sorted for display, and logging the same name twice keeps only the
     * last value.
     */
    private final Map<String, String> properties = new TreeMap<String, String>();

    public StandardUsedPropertyLogger(IndentingPrintStream out) {
        this.out = out;
    }

    void log(String name, String value) {
        properties.put(name, value);
    }

    @Override
    public void display() {
        if (!properties.isEmpty()) {
            out.println("Properties used:");
            out.indent();
            for (Map.Entry<String, String> property : properties.entrySet()) {
                out.println(String.format("%s=%s", property.getKey(), property.getValue()));
            }
            out.outdent();
        }
    }
}
