/*
 * A base deadline check that looks only at thread interruption.
 */
package com.teltavel.plugin.compat;

import java.io.InterruptedIOException;

/**
 * How long an I/O operation may go on: never past an interrupt of its thread.
 */
public class Timeout {
    public void checkDeadline() throws InterruptedIOException {
        if (Thread.interrupted()) {
            // Thread.interrupted() clears the flag, so the flag is set again before throwing and
            // callers further up still see the interrupt.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted");
        }
    }
}
