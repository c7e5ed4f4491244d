/*
 * Validates a GetTemplateContext before execution. Only a templates directory given on the command
 * line is checked, through StandardDirectoryValidator, and its failures are rethrown as
 * ValidationException.
 */
package com.velrerix.tcruntime.instance.internal.gettemplate;

import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidationException;
import com.velrerix.tcruntime.instance.internal.validation.StandardDirectoryValidator;

/**
 * Checks the templates directory, when one is given.
 */
final class GetTemplateContextValidator implements ContextValidator<GetTemplateContext> {

    @Override
    public void validate(GetTemplateContext context) throws ValidationException {
        // With no directory given nothing is checked here; the executor then uses DirectoryUtils'
        // default templates directory.
        if (context.hasTemplatesDirectory()) {
            try {
                new StandardDirectoryValidator().validateDirectory(context.getTemplatesDirectory());
            } catch (DirectoryValidationException exception) {
                // The prefix names the failed directory; for example, a message "directory does
                // not exist" becomes "Templates directory does not exist".
                throw new ValidationException(String.format("Templates %s", exception.getMessage()));
            }
        }
    }
}
