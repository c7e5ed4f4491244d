/*
 * Checks a ListRuntimeContext before execution. The runtimes directory is the only value
 * validated, and only when one was given, using the StandardDirectoryValidator created in the
 * constructor.
 */
package com.velrerix.tcruntime.instance.internal.listruntime;

import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidationException;
import com.velrerix.tcruntime.instance.internal.validation.DirectoryValidator;
import com.velrerix.tcruntime.instance.internal.validation.StandardDirectoryValidator;

/**
 * The <code>ListRuntimeContextValidator</code> validates command line
 * configuration provided for the {@link ListRuntimeCommandFactory}.
 * 
 * @see ContextValidator
 * 
 */
public class ListRuntimeContextValidator implements ContextValidator<ListRuntimeContext> {

	public final DirectoryValidator directoryValidator;
	
	public ListRuntimeContextValidator() {
		this.directoryValidator = new StandardDirectoryValidator();
	}
	
	@Override
	public void validate(ListRuntimeContext context) throws ValidationException {
		validateRuntimesDirectory(context);
	}

	private void validateRuntimesDirectory(ListRuntimeContext context) throws ValidationException {
		// A context without a runtimes directory passes unchecked.
		if (context.hasRuntimesDirectory()) {
			try {
				this.directoryValidator.validateDirectory(context.getRuntimesDirectory());
			} catch (DirectoryValidationException exception) {
				// The directory validator's message is prefixed with "Runtimes " so the user sees
				// which directory failed.
				throw new ValidationException(
						String.format("Runtimes %s", exception.getMessage()));
			}
		}
	}

}
