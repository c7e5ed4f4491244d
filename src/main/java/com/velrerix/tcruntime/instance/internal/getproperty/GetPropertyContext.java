package com.velrerix.tcruntime.instance.internal.getproperty;

import com.velrerix.tcruntime.instance.internal.AbstractControlCommandContext;

import java.io.File;
import java.util.List;

/**
 * Context for dealing with the get-property command. This command provides tcserver instance administrators a way to
 * easily get the value for property in the instance catalina.properties.
 */
public class GetPropertyContext extends AbstractControlCommandContext {

    /**
     * Names given with -p/--property. The validator rejects null or an empty list.
     */
    private final List<String> propertyNames;

    GetPropertyContext(String instanceName, File instanceDirectory, List<String> propertyNames) {

        super(instanceName, instanceDirectory);
        this.propertyNames = propertyNames;
    }

    public List<String> getPropertyNames() {
        return propertyNames;
    }

}
