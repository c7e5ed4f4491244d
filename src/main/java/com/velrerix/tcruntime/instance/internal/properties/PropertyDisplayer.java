package com.velrerix.tcruntime.instance.internal.properties;

/**
 * Shows the properties that were asked for.
 */
public interface PropertyDisplayer {

    void display();
}
