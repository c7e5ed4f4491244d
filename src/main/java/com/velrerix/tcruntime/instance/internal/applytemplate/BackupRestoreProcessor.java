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
}
