package com.teltavel.plugin.compat;

/**
 * Declares no methods, so implementers have nothing to provide.
 */
public interface RomCallback {
}
