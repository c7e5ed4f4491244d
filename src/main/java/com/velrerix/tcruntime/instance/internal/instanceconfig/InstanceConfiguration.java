/*
 * Mutable record of one instance's settings: name, directory, Java home, template names and
 * runtime version. The factory fills it when loading and reads it when saving.
 */
package com.velrerix.tcruntime.instance.internal.instanceconfig;

import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.File;
import java.util.Set;

/**
 * Instance configuration.
 */
public interface InstanceConfiguration {

    String getName();

    void setName(String name);

    void setInstanceDirectory(File instanceDirectory);

    File getInstanceDirectory();

    File getJavaHome();

    void setJavaHome(File javaHome);

    Set<String> getTemplates();

    /**
     * Implementations may skip a template rather than store it, so getTemplates need not hold
     * every name passed here.
     */
    void addTemplate(String template);

    Version getRuntimeVersion();

    void setRuntimeVersion(Version runtimeVersion);

}
