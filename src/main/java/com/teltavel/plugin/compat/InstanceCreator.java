/*
 * Declares a callback that builds an instance for a given reflective Type.
 */
package com.teltavel.plugin.compat;

import java.lang.reflect.Type;

/**
 * Makes instances of a type that has no usable constructor of its own.
 */
public interface InstanceCreator<T> {
    T create(Type type);
}
