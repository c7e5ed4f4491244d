/*
 * Combines VM properties and a list of environment property sets into a single Environment for the
 * setenv writers.
 */
package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.templates.VmProperties;

import java.util.List;
import java.util.Properties;

public interface EnvironmentFactory {

    Environment createEnvironment(VmProperties vmProperties, List<Properties> environmentProperties);
}
