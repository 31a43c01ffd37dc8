/*
 * Declares a continuation step for a Request; it receives the finished request and returns the
 * value for the next one.
 */
package com.teltavel.plugin.compat;

/**
 * A continuation: runs once the request it follows has completed, and its return value becomes
 * the result of the request that then() gave.
 */
public interface Executable<T> {
    Object adapt(Request<T> request);
}
