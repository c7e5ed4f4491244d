/*
 * Carries out remove-runtime. It takes the instances directory from the context or falls back to
 * the default, points the runtime manager at a runtimes directory override when one was given, and
 * checks that the requested version exists locally. It then prints a table of the valid instances
 * in that directory, showing whether each one uses this runtime. Deletion goes ahead only if no
 * listed instance uses the runtime and the user either confirms or asked for no prompt; every
 * other outcome ends in CommandExecutionFailedException.
 */
package com.velrerix.tcruntime.instance.internal.removeruntime;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.instances.ConsoleNotFoundException;
import com.velrerix.tcruntime.instance.internal.instances.Instance;
import com.velrerix.tcruntime.instance.internal.instances.Instances;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcruntime.instance.internal.layout.Layout;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeManager;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeNotFoundException;
import com.velrerix.tcruntime.instance.internal.util.ConsoleUtils;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;
import com.velrerix.tcruntime.instance.internal.versions.Version;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

final class RemoveRuntimeCommandExecutor implements CommandExecutor<RemoveRuntimeContext> {
    private final static Logger logger = Logger.getLogger(RemoveRuntimeCommandExecutor.class.getName());

    /**
     * Header for the name column; its length is also the minimum column width.
     */
    private static final String INSTANCE_NAME_STRING = "Instance Name";

    private final IndentingPrintStream out;
    private final IndentingPrintStream err;
    private final File defaultInstanceDirectory;
    private final InstancesFactory instancesFactory;
    private RuntimeManager runtimeManager;
    
    RemoveRuntimeCommandExecutor(IndentingPrintStream out, RuntimeManager runtimeManager,
                                 File defaultInstanceDirectory, InstancesFactory instancesFactory) {
        this.out = out;

        this.runtimeManager = runtimeManager;

        this.defaultInstanceDirectory = defaultInstanceDirectory;
        this.instancesFactory = instancesFactory;

        // Error stream used for the missing-console message, kept apart from the injected output
        // stream.
        err = new IndentingPrintStream(System.err);
    }

    @Override
    public File execute(RemoveRuntimeContext context) throws CommandExecutionFailedException {
        File instanceDirectory;
        if (context.hasInstancesDirectory()) {
            instanceDirectory = context.getInstancesDirectory();
        } else {
            instanceDirectory = defaultInstanceDirectory;
        }

        Instances instances = instancesFactory.create(instanceDirectory);

        try {
            if (context.hasRuntimesDirectory()) {
                // Changes the shared runtime manager's directory before any lookup, so the version
                // lookup, the printed directories and the per-instance comparisons all use the
                // override.
                runtimeManager.setRuntimesDirectory(context.getRuntimesDirectory());
            }

            boolean noPrompt = context.hasNoPrompt();
            
            Version version = context.getVersion();
            com.velrerix.tcruntime.instance.internal.runtimes.Runtime foundRuntime = runtimeManager.getLocalVersion(version);
            // A missing version stops the command before anything is scanned or printed.
            if (foundRuntime == null) {
                throw new CommandExecutionFailedException(String.format("No runtime version '%s' found in %s", version, runtimeManager.getRuntimesDirectory()));
            }
            
            out.println(String.format("Scanning for instances using tc Runtime Version '%s'", version));
            out.indent();
            out.println();
            out.println(String.format("tc Runtimes Directory: %s", runtimeManager.getRuntimesDirectory().getCanonicalFile()));
            out.println(String.format("Instances Directory: %s", instanceDirectory.getCanonicalFile()));
            out.println();
            out.outdent();
            out.println("Not checking other locations for instances which may be using this version");
            out.println();
            
            // Only valid instances are listed, and they are sorted by Instance's natural ordering.
            List<Instance> instancesList = instances.getValidInstances();
            Collections.sort(instancesList);
            
            // The column width is the longest instance name, but never less than the 13 characters
            // of the header label. With a longest name of 16 characters this yields the format
            // "%-16s        ", which pads the label.
            String headerFormat = String.format("%%-%ds        ", getMaxStringLength(instancesList));
            out.print(String.format(headerFormat, INSTANCE_NAME_STRING));
            out.println("Status");

            // Rows pad names to the same width after a five-character bullet prefix, followed by "
            // - " and the status.
            String rowFormat = String.format("  *  %%-%ds - ", getMaxStringLength(instancesList));

            // Cleared by any instance that uses this version from the same runtimes directory; a
            // single such instance blocks deletion.
            boolean safeToDelete = true;
            
            // Canonicalised once so the equality checks below compare resolved paths rather than
            // different spellings of the same directory.
            File runtimesDirectory = runtimeManager.getRuntimesDirectory().getCanonicalFile();

            if (instancesList.size() > 0) {

                for (Instance instance : instancesList) {
                    
                    out.print(String.format(rowFormat, instance.getName()));

                    File instanceRuntimesDirectory = instance.getRuntimesDirectory();
                    // An instance that names no runtimes directory of its own is treated as using
                    // the current one.
                    if (instanceRuntimesDirectory == null) {
                        instanceRuntimesDirectory = runtimesDirectory;
                    }

                    // Combined-layout instances are always reported as not in use, whatever
                    // version they record.
                    if (instance.getLayout().equals(Layout.COMBINED)) {
                        out.println("not in use, combined layout");
                    } else if (version.equals(instance.getRuntimeVersion())) {
                        // The version already matches here, so only the directory decides: a match
                        // in another runtimes directory refers to a different copy and does not
                        // block deletion.
                        if (version.equals(instance.getRuntimeVersion()) && !instanceRuntimesDirectory.getCanonicalFile().equals(runtimesDirectory)) {
                            out.println("not in use, version matches however located in different runtimes directory");
                        } else {
                            out.println("in use");
                            safeToDelete = false;
                        }
                    } else {
                        // Different version: the runtimes directory is printed only when it
                        // differs from the current one.
                        if (runtimesDirectory.equals(instanceRuntimesDirectory.getCanonicalFile())) {
                            out.println(String.format("not in use, using version %s", instance.getRuntimeVersion()));
                        } else {
                            out.println(String.format("not in use, using version %s, in %s", instance.getRuntimeVersion(), instanceRuntimesDirectory));
                        }
                    }
                }
            } else {
                out.println("No instances found in instances directory!");
            }
            out.outdent();
            out.println();

            // With --no-prompt the question is skipped and removal runs at once; otherwise only a
            // yes answer proceeds.
            if (safeToDelete) {
                try {
                    if (noPrompt || ConsoleUtils.yesOrNoPrompt(String.format("Are you sure you want to delete runtime version '%s' this will prevent any instances using it which exist in other instances directory from running? [y/N]", version))) {
                        try {
                            out.println("Removing runtime");
                            runtimeManager.removeRuntime(version);
                        } catch (RuntimeNotFoundException e) {
                            throw new CommandExecutionFailedException(String.format("Unable to delete runtime. %s", e.getMessage()));
                        }
                    } else {
                        throw new CommandExecutionFailedException("aborted by user input");
                    }
                } catch (ConsoleNotFoundException e) {
                    err.println("No console found");
                    throw new CommandExecutionFailedException("Please run again with a console or use --no-prompt");
                }
            } else {
                throw new CommandExecutionFailedException("Unable to delete requested runtime version because it is in use by at least one instance.");
            }

            // Returns null because the command produces no file.
            return null;
        } catch (Exception e) {
            logger.log(Level.FINE, e.getMessage(), e);
            throw new CommandExecutionFailedException(e.getMessage());
        }
    }

    /**
     * Returns the width of the name column: the header label length (13), or the longest instance
     * name if that is longer. For example, names "a" and "my-long-instance" give 16, and an empty
     * list gives 13.
     */
    public static int getMaxStringLength(List<Instance> instanceList) {
        int maxLength = INSTANCE_NAME_STRING.length();

        for (Instance instance : instanceList) {
            int nameLength = instance.getName().length();

            if (nameLength > maxLength) {
                maxLength = nameLength;
            }
        }

        return maxLength;
    }
}
