/*
 * Checks an EncodeContext before it is executed. The instance directory and name checks inherited
 * from the base class run first, then a check that rejects a literal passphrase given together
 * with a request to prompt for one. Any failure is reported as a ValidationException with a
 * message meant for the user.
 */
package com.velrerix.tcruntime.instance.internal.encode;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;
import com.velrerix.tcserver.security.PropertyDecoder;

import java.io.File;

public class EncodeContextValidator extends AbstractInstanceContextValidator implements ContextValidator<EncodeContext> {

    EncodeContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    @Override
    public void validate(EncodeContext context) throws ValidationException {
        // The first failing check throws and the later ones are skipped, so this order decides
        // which message the user sees.
        validateInstanceDirectory(context);
        validateInstanceName(context);
        validateNoContradictivePassphraseOptions(context);
    }
    
    private void validateNoContradictivePassphraseOptions(EncodeContext context) throws ValidationException {
        if (context.hasPassphrase() && context.hasPassphrasePrompt()) {
            throw new ValidationException("Can't specify --passphrase and --passphrase-prompt at the same time");
        }
    }

    private void validateEncoderType(String encoderType) throws ValidationException {
        if (!PropertyDecoder.isObfuscatedValue(String.format("%s://", encoderType))) {
            throw new ValidationException("Encoder type can only be 'pbkdf2'.");
        }
    }

}
