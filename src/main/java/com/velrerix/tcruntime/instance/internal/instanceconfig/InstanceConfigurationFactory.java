/*
 * Creates empty configurations, reads one from an instance directory and writes one back,
 * reporting file problems as InstanceConfigurationPropertiesException.
 */
package com.velrerix.tcruntime.instance.internal.instanceconfig;

import java.io.File;

/**
 * Instance configuration factory.
 */
public interface InstanceConfigurationFactory {

    InstanceConfiguration create() throws InstanceConfigurationPropertiesException;

    InstanceConfiguration load(File instanceDirectory) throws InstanceConfigurationPropertiesException;

    void save(InstanceConfiguration instanceConfiguration) throws InstanceConfigurationPropertiesException;
    
}
