/*
 * Declares a generic function type with no methods.
 */
package com.teltavel.plugin.compat;

public interface Function<T, R> {
}
