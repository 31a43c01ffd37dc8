/*
 * Carries a task-execution failure as an unchecked exception that reuses the cause's message.
 */
package com.teltavel.plugin.compat;

/**
 * The executor refused or failed to run a task.
 */
public class ExecutionFailedException extends RuntimeException {
    public ExecutionFailedException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
