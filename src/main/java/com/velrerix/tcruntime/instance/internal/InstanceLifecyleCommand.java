package com.velrerix.tcruntime.instance.internal;

/**
 * Marks a command, or its factory, as one of the instance lifecycle commands.
 */
public interface InstanceLifecyleCommand {
}
