package com.velrerix.tcruntime.instance.internal;

/**
 * Validates a command's context before it is executed.
 */
public interface ContextValidator<C> {

	void validate(C context) throws ValidationException;
}
