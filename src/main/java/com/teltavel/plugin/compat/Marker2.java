/*
 * Empty interface that declares no methods; WrappedArray implements it.
 */
package com.teltavel.plugin.compat;

public interface Marker2 {
}
