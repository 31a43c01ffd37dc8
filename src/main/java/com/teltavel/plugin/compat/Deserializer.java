/*
 * Callback that builds a value of the requested type from a parsed JSON tree.
 */
package com.teltavel.plugin.compat;

import java.lang.reflect.Type;

/**
 * Turns a JSON tree into a value.
 */
public interface Deserializer<T> {
    T deserialize(JsonElement json, Type typeOfT, Binder context);
}
