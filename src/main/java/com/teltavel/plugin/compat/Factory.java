/*
 * Defines a generic no-argument supplier of new instances.
 */
package com.teltavel.plugin.compat;

/**
 * Makes a new instance each time it is asked.
 */
public interface Factory<T> {
    T create();
}
