package com.velrerix.tcruntime.instance.internal;

/**
 * Marks a command, or its factory, as one of the administrative tooling commands.
 */
public interface AdministrativeToolingCommand {
}
