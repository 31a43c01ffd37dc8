/*
 * A checked IOException with a message, so callers handle malformed JSON like any other I/O
 * failure.
 */
package com.teltavel.plugin.compat;

import java.io.IOException;

/**
 * The text read is not well-formed JSON.
 */
public final class MalformedException extends IOException {
    public MalformedException(String message) {
        super(message);
    }
}
