package com.teltavel.plugin.compat;

/**
 * Carries either a message or a wrapped cause.
 */
public final class IdCardException extends BaseException {
    public IdCardException(String str) {
        super(str);
    }

    public IdCardException(Throwable th) {
        super(th);
    }
}
