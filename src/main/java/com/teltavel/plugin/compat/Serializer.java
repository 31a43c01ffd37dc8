/*
 * A single-method interface that is given the value, its declared type and a context.
 */
package com.teltavel.plugin.compat;

import java.lang.reflect.Type;

/**
 * Turns a value into a JSON tree.
 */
public interface Serializer<T> {
    JsonElement serialize(T src, Type typeOfSrc, SerializationContext context);
}
