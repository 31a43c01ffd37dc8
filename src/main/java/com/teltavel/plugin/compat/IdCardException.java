/*
 * Carries a failure either as a message or as a wrapped cause.
 */
package com.teltavel.plugin.compat;

public final class IdCardException extends BaseException {
    public IdCardException(String message) {
        super(message);
    }

    public IdCardException(Throwable cause) {
        super(cause);
    }
}
