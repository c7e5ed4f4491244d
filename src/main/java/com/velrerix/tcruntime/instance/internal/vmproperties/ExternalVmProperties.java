/*
 * Prints the running JVM's architecture label and then its VM name label, each on its own line.
 */
package com.velrerix.tcruntime.instance.internal.vmproperties;

public final class ExternalVmProperties {

    public static void main(String[] args) {
        System.out.println(VmArchitecture.current().toString());
        System.out.println(VmName.current().toString());
    }

}
