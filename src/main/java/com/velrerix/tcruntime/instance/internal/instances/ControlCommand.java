/*
 * Declares the commands that control a single instance, from status and info queries through
 * starting, stopping and running to installing and destroying it. Each writes its output to the
 * IndentingPrintStream it is given and signals failure with InstanceException.
 */
package com.velrerix.tcruntime.instance.internal.instances;

import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

/**
 * Control commands.
 */
public interface ControlCommand {

    void status(IndentingPrintStream out) throws InstanceException;

    void info(IndentingPrintStream out, boolean withStatus) throws InstanceException;

    void start(IndentingPrintStream out, int wait) throws InstanceException;

    /**
     * timeout is an Integer, unlike restart's int, so callers can pass null.
     */
    void stop(IndentingPrintStream out, Integer timeout) throws InstanceException;

    void install(IndentingPrintStream out, String username) throws InstanceException;

    void reinstall(IndentingPrintStream out, String username) throws InstanceException;

    void destroy(IndentingPrintStream out, boolean ignoreConfirmation) throws InstanceException;

    void uninstall(IndentingPrintStream out) throws InstanceException;

    void restart(IndentingPrintStream out, int timeout, int wait) throws InstanceException;

    void run(IndentingPrintStream out, boolean jpda) throws InstanceException;
}
