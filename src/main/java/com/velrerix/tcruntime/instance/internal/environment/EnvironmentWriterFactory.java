/*
 * Creates an EnvironmentWriter for a target file and VM architecture, so callers need not choose a
 * platform-specific writer themselves.
 */
package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.vmproperties.VmArchitecture;

import java.io.File;

public interface EnvironmentWriterFactory {
    
    EnvironmentWriter createEnvironmentWriter(File target, VmArchitecture vmArchitecture);

}
