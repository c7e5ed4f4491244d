/*
 * Holds the parsed encode arguments: the instance name and directory kept by the base context, the
 * property keys to encode, a literal value, a passphrase and whether to prompt for one. Absent
 * string options are stored as null, and each has-method reports presence by a null check.
 */
package com.velrerix.tcruntime.instance.internal.encode;

import com.velrerix.tcruntime.instance.internal.AbstractInstanceContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class EncodeContext extends AbstractInstanceContext {

    private final List<String> propertyOptions;

    private final String passphrase;

    private final String value;

    private final boolean passphrasePrompt;

    EncodeContext(String instanceName, File instanceDirectory, List<String> propertyOptions, String value, String passphrase, boolean passphrasePrompt) {
        super(instanceName, instanceDirectory);
        this.propertyOptions = propertyOptions;
        this.passphrase = passphrase;
        this.value = value;
        this.passphrasePrompt = passphrasePrompt;
    }

    public boolean hasPassphrase() {
        return this.passphrase != null;
    }

    public String getValue() {
        return value;
    }

    public String getPassphrase() {
        return this.passphrase;
    }

    public boolean hasValue() {
        return this.value != null;
    }

    /**
     * Returns a new empty list when no property option was given, so callers can iterate without a
     * null check; hasPropertyOptions still reports false in that case.
     */
    public List<String> getPropertyOptions() {
        if (propertyOptions == null) {
            return new ArrayList<String>();
        } else {
            return propertyOptions;
        }
    }

    public boolean hasPropertyOptions() {
        return propertyOptions != null;
    }

    public boolean hasPassphrasePrompt() {
        return passphrasePrompt;
    }

}
