/*
 * Validates a list context by checking only its instances directory, using the instances factory
 * and default directory passed from ListCommandFactory.
 */
package com.velrerix.tcruntime.instance.internal.list;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceContextValidator;
import com.velrerix.tcruntime.instance.internal.ContextValidator;
import com.velrerix.tcruntime.instance.internal.ValidationException;
import com.velrerix.tcruntime.instance.internal.instances.InstancesFactory;

import java.io.File;

/**
 * Checks only a given instances directory; the list context carries no instance name.
 */
final class ListContextValidator extends AbstractInstanceContextValidator implements ContextValidator<ListContext> {

    /**
     * Extends AbstractInstanceContextValidator rather than the control-command validator, because
     * no instance name needs checking.
     */
    ListContextValidator(InstancesFactory instancesFactory, File defaultInstanceDirectory) {
        super(instancesFactory, defaultInstanceDirectory);
    }

    @Override
    public void validate(ListContext context) throws ValidationException {
        // When the context names no directory, how the default is treated is left to the inherited
        // check.
        validateInstanceDirectory(context);
    }
}
