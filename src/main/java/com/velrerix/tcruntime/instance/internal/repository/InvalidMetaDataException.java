/*
 * Reports unreadable repository metadata; it extends Throwable, so catch (Exception) does not
 * catch it.
 */
package com.velrerix.tcruntime.instance.internal.repository;

public class InvalidMetaDataException extends Throwable {

    private static final long serialVersionUID = 1L;

    public InvalidMetaDataException(String msg) {
        super(msg);
    }
}
