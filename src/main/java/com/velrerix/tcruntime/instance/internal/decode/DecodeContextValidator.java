package com.velrerix.tcruntime.instance.internal.decode;

import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;

/**
 * A validator for {@link DecodeContext}.
 */
public class DecodeContextValidator implements ContextValidator<DecodeContext> {

    /**
     * Validates a {@link DecodeContext}.
     *
     * @param context the {@link DecodeContext} to validate.
     */
    @Override
    public void validate(DecodeContext context) throws ValidationException {}
}
