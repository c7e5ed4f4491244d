/*
 * Classifies the running JVM's architecture once, when the enum class initializes, from the
 * os.arch system property. current() returns that cached constant, and parse() turns a label from
 * toString() back into its constant.
 */
package com.velrerix.tcruntime.instance.internal.vmproperties;

public enum VmArchitecture {

    X86("x86"), X64("x64"), UNKNOWN("unknown");

    private String name;

    private VmArchitecture(String st) {
        name = st;
    }

    @Override
    public String toString() {
        return name;
    }

    private static VmArchitecture VM_ARCHITECTURE;

    static {
        String s = System.getProperty("os.arch");

        // The 64 check comes first, so a value holding both, such as x86_64, yields X64 rather
        // than X86.
        if (s.contains("64")) {
            VM_ARCHITECTURE = VmArchitecture.X64;
        } else if (s.contains("86")) {
            VM_ARCHITECTURE = VmArchitecture.X86;
        } else {
            VM_ARCHITECTURE = VmArchitecture.UNKNOWN;
        }
    }

    /**
     * Returns the VmArchitecture of the currently running JVM by looking at the
     * value of the 'os.arch' propery.
     */
    public static VmArchitecture current() {
        return VM_ARCHITECTURE;
    }

    /**
     * Matches case-sensitively against the labels; an unmatched or null argument throws
     * IllegalArgumentException.
     */
    public static VmArchitecture parse(String st) {
        for (VmArchitecture candidate : values()) {
            if (candidate.name.equals(st)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException(String.format("'%s' is not a valid VmArchitecture value", st));
    }
}
