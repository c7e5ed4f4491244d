package com.velrerix.tcruntime.instance.internal.templates;

import java.io.File;

public interface VmPropertiesFactory {

    /**
     * @param javaHome the JVM to describe; null for the JAVA_HOME of the environment
     */
    VmProperties create(File javaHome);
}
