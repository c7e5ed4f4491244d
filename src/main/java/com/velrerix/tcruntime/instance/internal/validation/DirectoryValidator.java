package com.velrerix.tcruntime.instance.internal.validation;

import java.io.File;

/**
 * A <code>DirectoryValidator</code> is reponsible for deciding if a directory is suitable for some
 * purpose.
 * 
 */
public interface DirectoryValidator {

    /**
     * Determines if <code>directory</code> is acceptable.
     * 
     * @throws DirectoryValidationException if <code>directory</code> is not valid.
     */
    void validateDirectory(File directory) throws DirectoryValidationException;

}
