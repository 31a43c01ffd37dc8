package com.teltavel.plugin.compat;

import java.io.InterruptedIOException;

/**
 * How long an I/O operation may go on: until an optional deadline, and never past an interrupt.
 */
public class Timeout {
    private long deadlineNanoTime;
    private boolean hasDeadline;

    public Timeout deadlineNanoTime(long deadlineNanoTime) {
        this.deadlineNanoTime = deadlineNanoTime;
        this.hasDeadline = true;
        return this;
    }

    public void checkDeadline() throws InterruptedIOException {
        if (Thread.interrupted()) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted");
        }
        if (hasDeadline && deadlineNanoTime - System.nanoTime() <= 0) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
