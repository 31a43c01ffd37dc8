/*
 * Interface with no members of its own; it only extends VarargFunction with result type R.
 */
package com.teltavel.plugin.compat;

public interface Sink<R> extends VarargFunction<R> {
}
