package com.teltavel.plugin.compat;

/**
 * What a Deserializer is handed beside the tree.
 */
public interface Binder {
}
