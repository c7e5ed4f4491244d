/*
 * Checked throwable holding only a message, declared by TemplateRepository's constructor and
 * getMetadata.
 */
package com.velrerix.tcruntime.instance.internal.repository;

public class InvalidMetaDataException extends Throwable {

    public InvalidMetaDataException(String message) {
        super(message);
    }

}
