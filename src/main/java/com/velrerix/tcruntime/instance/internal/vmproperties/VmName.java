/*
 * Detects the running JVM's implementation once, at class initialization, from the java.vm.name
 * property, and converts labels back to constants via parse().
 */
package com.velrerix.tcruntime.instance.internal.vmproperties;

public enum VmName {

    HOTSPOT("hotspot"), J9("j9"), UNKNOWN("unknown");

    private String name;

    private VmName(String st) {
        name = st;
    }

    @Override
    public String toString() {
        return name;
    }

    private static VmName VM_NAME;

    static {
        // Lowercasing lets the substring checks match names regardless of their case, so a name
        // containing HotSpot still maps to HOTSPOT.
        String s = System.getProperty("java.vm.name").toLowerCase();

        if (s.contains("hotspot")) {
            VM_NAME = VmName.HOTSPOT;
        } else if (s.contains("j9")) {
            VM_NAME = VmName.J9;
        } else {
            VM_NAME = VmName.UNKNOWN;
        }
    }

    /**
     * Returns the VmName of the currently running JVM by looking at the value of
     * the 'java.vm.name' propery.
     */
    public static VmName current() {
        return VM_NAME;
    }

    /**
     * Unlike detection, matching here is exact and case-sensitive, so only the lowercase labels
     * parse; anything else throws.
     */
    public static VmName parse(String st) {
        for (VmName candidate : values()) {
            if (candidate.name.equals(st)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException(String.format("'%s' is not a valid VmName value", st));
    }
}
