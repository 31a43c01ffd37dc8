package com.teltavel.plugin.compat;

/**
 * Has one abstract method, so a lambda can implement it.
 */
public interface ValueProvider2 {
    /**
     * Returns the value.
     *
     * @return the value.
     */
    Object getValue();
}
