/*
 * Unchecked root for the plug-in's JSON errors. Its message, message-with-cause and cause-only
 * constructors pass straight to RuntimeException.
 */
package com.teltavel.plugin.compat;

/**
 * Unchecked base of the plug-in's JSON failures.
 */
public class BaseException extends RuntimeException {
    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
