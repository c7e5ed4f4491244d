/*
 * Checks a remove-runtime context before execution. A runtimes directory, when given, must pass
 * the standard directory validation, and an instances directory, when given, must exist. Either
 * failure becomes a ValidationException; options left unset are not checked here.
 */
package com.velrerix.tcruntime.instance.internal.removeruntime;

import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidationException;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidator;
import com.velrerix.tcruntime.instance.internal.validation.StandardDirectoryValidator;

import java.io.File;
import java.io.IOException;

public class RemoveRuntimeContextValidator implements ContextValidator<RemoveRuntimeContext> {
    
    private final DirectoryValidator directoryValidator = new StandardDirectoryValidator();
    
    public void validate(RemoveRuntimeContext context) throws ValidationException {
        validateRuntimesDirectory(context);
        validateInstanceDirectory(context);
    }

    /**
     * Prefixes the validator's message with "Runtimes" so the user can tell which directory
     * failed.
     */
    private void validateRuntimesDirectory(RemoveRuntimeContext context) throws ValidationException {
        if (context.hasRuntimesDirectory()) {
            try {
                directoryValidator.validateDirectory(context.getRuntimesDirectory());
            } catch (DirectoryValidationException e) {
                throw new ValidationException(String.format("Runtimes %s", e.getMessage()));
            }
        }
    }

    private void validateInstanceDirectory(RemoveRuntimeContext context) throws ValidationException {
        if (context.hasInstancesDirectory()) {
            File instanceDirectory = context.getInstancesDirectory();
            // Only existence is checked for the instances directory, not whether it is a readable
            // directory.
            if (!instanceDirectory.exists()) {
                // The canonical path is resolved only for the message. If that resolution itself
                // throws IOException, the raw path and the IO error message are reported instead.
                try {
                    String message = String.format("Instances directory '%s' does not exist.", instanceDirectory.getCanonicalPath());
                    throw new ValidationException(message);
                } catch (IOException e) {
                    throw new ValidationException(String.format("An IOException occurred while trying to resolve instances directory %s. %s",
                                                                instanceDirectory, e.getMessage()));
                }
            }
        }
    }
}
