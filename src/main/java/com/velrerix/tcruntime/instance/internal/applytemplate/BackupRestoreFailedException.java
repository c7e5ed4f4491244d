/*
 * Checked exception with only a cause, thrown when a backup, clean-up or restore fails.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

public final class BackupRestoreFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public BackupRestoreFailedException(Throwable cause) {
        super(cause);
    }
}
