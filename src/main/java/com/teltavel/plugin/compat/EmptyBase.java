package com.teltavel.plugin.compat;

/**
 * The type of the error handler slot that the task runners keep; no handler is set.
 */
public abstract class EmptyBase {
}
