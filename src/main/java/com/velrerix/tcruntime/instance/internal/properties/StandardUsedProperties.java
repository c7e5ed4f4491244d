/*
 * Records the property names passed to put and prints, through an indenting stream, either those
 * names or the provided names missing from the record. Each list is printed under a heading and
 * indented, and nothing is printed when the list is empty.
 */
package com.velrerix.tcruntime.instance.internal.properties;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Default implementation of the UsedProperties interface
 */
public class StandardUsedProperties implements UsedProperties {

    /**
     * Kept in call order with duplicates; getNames hands out this same list, so changes made
     * through it show up here.
     */
    List<String> names = new ArrayList<String>();

    public StandardUsedProperties() {
    }

    @Override
    public void put(String name) {
        names.add(name);
    }

    @Override
    public List<String> getNames() {
        return names;
    }

    @Override
    public void displayUnusedProperties(IndentingPrintStream out, Properties provided) {
        if (provided == null)
            return;

        // propertyNames also lists keys from the defaults of provided, so those keys are checked
        // too.
        Enumeration e = provided.propertyNames();

        List<String> unusedPropertyNames = new ArrayList<String>();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();

            if (!names.contains(key)) {
                unusedPropertyNames.add(key);
            }
        }

        if (unusedPropertyNames.size() > 0) {
            out.println("The following property names were provided but not used by any templates:");
            out.indent();

            for (String name : unusedPropertyNames) {
                out.println(name);
            }

            out.outdent();
        }
    }

    @Override
    public void displayUsedProperties(IndentingPrintStream out) {

        if (names.size() > 0) {
            out.println("The following property names were used:");
            out.indent();

            // A name put twice is printed twice, since names is a list and not a set.
            for (String name : names) {
                out.println("Key: " + name);
            }

            out.outdent();
        }
    }

}
