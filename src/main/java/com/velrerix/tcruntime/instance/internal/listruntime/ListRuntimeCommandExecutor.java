/*
 * Prints tc Runtimes that are either installed locally or offered for download, choosing the
 * source from the context's local flag. A runtimes directory in the context is pushed into the
 * runtime manager before any lookup. The manager supplies the list, and each entry is written two
 * indent levels below a heading. A null or empty list, or any RuntimeManagerException, ends the
 * command with a CommandExecutionFailedException instead of a listing.
 */
package com.velrerix.tcruntime.instance.internal.listruntime;

import com.velrerix.tcruntime.instance.internal.CommandExecutionFailedException;
import com.velrerix.tcruntime.instance.internal.CommandExecutor;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeManager;
import com.velrerix.tcruntime.instance.internal.runtimes.RuntimeManagerException;
import com.velrerix.tcruntime.instance.internal.runtimes.Runtimes;
import com.velrerix.tcruntime.instance.internal.util.IndentingPrintStream;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>ListRuntimeCommandExecutor</code> encapsulates the logic for
 * listing available and locally installed tc Runtimes.
 * 
 * @see CommandExecutor
 * 
 */
final class ListRuntimeCommandExecutor implements CommandExecutor<ListRuntimeContext> {

    private static final Logger logger = Logger.getLogger(ListRuntimeCommandExecutor.class.getName());

    private final IndentingPrintStream out;
    private RuntimeManager runtimeManager;
    
    /**
     * Creates a new <code>ListRuntimeCommandExecutor</code>.
     * 
     * @param out
     *            The output stream used to display messages.
     * @param runtimeManager
     *            The manager used to look up tc Runtimes.
     */
    ListRuntimeCommandExecutor(IndentingPrintStream out, RuntimeManager runtimeManager) {
        this.out = out;
        this.runtimeManager = runtimeManager;
    }

    @Override
    public File execute(ListRuntimeContext context) throws CommandExecutionFailedException {
        try {
            if (context.hasRuntimesDirectory()) {
                // This must happen before getLocalRuntimes or getAvailableRemoteRuntimes so that
                // the lookup uses the supplied directory; when no directory was given, the setter
                // is not called at all.
                this.runtimeManager.setRuntimesDirectory(context.getRuntimesDirectory());
            }
            // The heading starts with the remote wording and is swapped only in the local branch.
            String messageText = "Available tc Runtimes:";
            
            Runtimes runtimes;
            
            if (context.hasLocal()) {
            	this.out.println("Building list of local tc Runtimes");
            	runtimes = runtimeManager.getLocalRuntimes();   
            	messageText = "Local tc Runtimes:";
            	// Null and size zero are treated alike, so an empty local list is an error rather
            	// than an empty listing.
            	if (runtimes == null || runtimes.size() == 0) {
            		throw new CommandExecutionFailedException(String.format("No tc Runtimes found locally"));
            	}
            } else {
            	this.out.println("Retrieving list of available tc Runtimes");
            	runtimes = runtimeManager.getAvailableRemoteRuntimes();   
            	if (runtimes == null || runtimes.size() == 0) {
            		throw new CommandExecutionFailedException(String.format("No tc Runtimes found for download."));
            	}
            }

            this.out.println();
            this.out.indent();
            this.out.println(messageText);
            this.out.println();
            this.out.indent();

            for (com.velrerix.tcruntime.instance.internal.runtimes.Runtime runtime : runtimes) {
            	// Local listings contain only installed runtimes, so the INSTALLED
            	// marker is only shown when listing remote runtimes
                if (runtime.isInstalled() && !context.hasLocal()) {
                    this.out.println(String.format("%s - INSTALLED", runtime.toString()));
                } else {
                    this.out.println(runtime.toString());
                }
            }
            this.out.println();
        } catch (RuntimeManagerException exception) {
            // The full stack trace goes only to the FINE log level; the caller sees just the
            // message.
            logger.log(Level.FINE, exception.getMessage(), exception);
            throw new CommandExecutionFailedException(exception.getMessage());
        }
        // No file results from listing, so null is returned.
        return null;
    }
}
