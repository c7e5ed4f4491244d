/*
 * Accepts every get-runtime context: validate neither inspects the context nor throws, so any key,
 * or no key at all, passes.
 */
package com.velrerix.tcruntime.instance.internal.getruntime;

import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;

public class GetRuntimeContextValidator implements ContextValidator<GetRuntimeContext> {

	@Override
	public void validate(GetRuntimeContext context) throws ValidationException {
		// TODO: Check for valid version?
	}

}
