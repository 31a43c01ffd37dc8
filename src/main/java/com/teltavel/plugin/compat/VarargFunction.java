/*
 * A marker interface with no methods, typed by a result R.
 */
package com.teltavel.plugin.compat;

public interface VarargFunction<R> {
}
