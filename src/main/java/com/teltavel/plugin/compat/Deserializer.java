package com.teltavel.plugin.compat;

import java.lang.reflect.Type;

/**
 * Turns a JSON tree into a value.
 */
public interface Deserializer<T> {
    T deserialize(Element2 json, Type typeOfT, Binder context);
}
