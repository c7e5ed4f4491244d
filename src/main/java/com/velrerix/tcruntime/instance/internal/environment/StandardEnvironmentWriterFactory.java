/*
 * Picks an environment writer by the operating system family the code runs on. On Windows it
 * builds a DelegatingEnvironmentWriter over a BatEnvironmentWriter and a WrapperEnvironmentWriter,
 * and only the wrapper writer receives the VM architecture. Elsewhere it uses a single
 * ShEnvironmentWriter. Every writer gets the one indenting stream passed to the constructor.
 */
package com.velrerix.tcruntime.instance.internal.environment;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.util.OsFamily;
import com.velrerix.tcruntime.instance.internal.vmproperties.VmArchitecture;

import java.io.File;

public final class StandardEnvironmentWriterFactory implements EnvironmentWriterFactory {
    
    private final IndentingPrintStream out;

    public StandardEnvironmentWriterFactory(IndentingPrintStream out) {
        this.out = out;
    }
    
    /**
     * {@inheritDoc}
     */
    public EnvironmentWriter createEnvironmentWriter(File target, VmArchitecture vmArchitecture) {
        if (OsFamily.current() == OsFamily.WINDOWS) {
            return new DelegatingEnvironmentWriter(new BatEnvironmentWriter(target, out), new WrapperEnvironmentWriter(target, out, vmArchitecture));
        } else {
            return new ShEnvironmentWriter(target, out);
        }
    }

}
