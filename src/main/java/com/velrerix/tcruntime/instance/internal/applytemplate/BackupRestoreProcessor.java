package com.velrerix.tcruntime.instance.internal.applytemplate;

import java.util.Set;

/**
 * Keeps copies of the instance files a template is about to change.
 */
public interface BackupRestoreProcessor {

    /**
     * @param relativePaths paths relative to the instance directory; those that do not exist are skipped
     */
    void backupFiles(Set<String> relativePaths) throws BackupRestoreFailedException;

    /**
     * Deletes those of the given files that did not exist when they were offered for backup.
     */
    void cleanUpFiles(Set<String> relativePaths) throws BackupRestoreFailedException;

    /**
     * Copies the backed-up files back into the instance.
     */
    void revertToBackupFiles() throws BackupRestoreFailedException;
}
