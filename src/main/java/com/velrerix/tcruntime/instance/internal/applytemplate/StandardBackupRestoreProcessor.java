/*
 * Copies instance files before a template changes them so they can be restored, and tracks which
 * paths the template creates. backupFiles fills two sets, copied paths and paths missing when
 * offered. cleanUpFiles deletes only the missing ones and revertToBackupFiles copies back only the
 * copied ones, so backupFiles must run before the instance is changed.
 */
package com.velrerix.tcruntime.instance.internal.applytemplate;

import com.velrerix.tcruntime.instance.internal.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Backs up instance files under {@code <instance>/<backupPath>/<date>/}. A file is copied the first
 * time it is offered, so later offers keep the original; a path missing when offered counts as new.
 */
public final class StandardBackupRestoreProcessor implements BackupRestoreProcessor {

    private final File instanceDirectory;

    /**
     * One folder per processor, named after the date down to the millisecond.
     */
    private final File backupDirectory;

    /**
     * Paths copied into the backup folder; revertToBackupFiles reads only these.
     */
    private final Set<String> backedUpPaths = new HashSet<String>();

    /**
     * Paths absent when offered; only these are deleted by cleanUpFiles.
     */
    private final Set<String> newPaths = new HashSet<String>();

    public StandardBackupRestoreProcessor(File instanceDirectory, String backupPath, Date date) {
        this.instanceDirectory = instanceDirectory;
        this.backupDirectory = new File(new File(instanceDirectory, backupPath), new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(date));
    }

    @Override
    public void backupFiles(Set<String> relativePaths) throws BackupRestoreFailedException {
        for (String relativePath : relativePaths) {
            // A path seen before is skipped, so the first copy, taken before any change, is kept.
            if (backedUpPaths.contains(relativePath) || newPaths.contains(relativePath)) {
                continue;
            }
            File file = new File(instanceDirectory, relativePath);
            if (!file.exists()) {
                newPaths.add(relativePath);
            } else if (file.isFile()) {
                try {
                    FileUtils.copy(file, new File(backupDirectory, relativePath));
                } catch (IOException e) {
                    throw new BackupRestoreFailedException(e);
                }
                // Recorded only after a successful copy; a failed copy aborts the rest of the set.
                backedUpPaths.add(relativePath);
            }
        }
    }

    @Override
    public void cleanUpFiles(Set<String> relativePaths) throws BackupRestoreFailedException {
        for (String relativePath : relativePaths) {
            // Paths not recorded as new are left untouched.
            if (newPaths.contains(relativePath)) {
                try {
                    FileUtils.deepDelete(new File(instanceDirectory, relativePath));
                } catch (IOException e) {
                    throw new BackupRestoreFailedException(e);
                }
            }
        }
    }

    @Override
    public void revertToBackupFiles() throws BackupRestoreFailedException {
        // Files created since the backup stay in place here; removing them is cleanUpFiles' job.
        for (String relativePath : backedUpPaths) {
            try {
                FileUtils.copy(new File(backupDirectory, relativePath), new File(instanceDirectory, relativePath));
            } catch (IOException e) {
                throw new BackupRestoreFailedException(e);
            }
        }
    }
}
