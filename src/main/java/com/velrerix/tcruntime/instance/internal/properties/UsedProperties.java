package com.velrerix.tcruntime.instance.internal.properties;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.util.List;
import java.util.Properties;

/**
 * The names of the given properties that templates used.
 */
public interface UsedProperties {

    void put(String name);

    List<String> getNames();

    void displayUnusedProperties(IndentingPrintStream out, Properties provided);

    void displayUsedProperties(IndentingPrintStream out);
}
