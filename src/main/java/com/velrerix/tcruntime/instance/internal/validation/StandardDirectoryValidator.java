/*
 * Checks a directory in a fixed order (exists, then is a directory, then is readable) and reports
 * only the first failed check as a DirectoryValidationException naming its canonical path.
 */
package com.velrerix.tcruntime.instance.internal.validation;

import java.io.File;
import java.io.IOException;

/**
 * A {@link DirectoryValidator} that validates against most common directory constraints.
 *
 */
public class StandardDirectoryValidator implements DirectoryValidator {

    /**
     * {@inheritDoc}
     */
    public void validateDirectory(File directory) throws DirectoryValidationException {
        // getCanonicalFile, used only to build the messages, can throw IOException; that is
        // rethrown with just its message, so callers see a single exception type.
        try {
            if (!directory.exists()) {
                throw new DirectoryValidationException(String.format("directory '%s' does not exist.", directory.getCanonicalFile()));
            }
            if (!directory.isDirectory()) {
                throw new DirectoryValidationException(String.format("directory '%s' is not a directory.", directory.getCanonicalFile()));
            }
            if (!directory.canRead()) {
                throw new DirectoryValidationException(String.format("directory '%s'  is not readable.", directory.getCanonicalFile()));
            }

        } catch (IOException e) {
            throw new DirectoryValidationException(e.getMessage());
        }
    }
}
