package com.teltavel.plugin.compat;

/**
 * Marks a class as cloneable.
 */
public interface Duplicable extends Cloneable {
}
