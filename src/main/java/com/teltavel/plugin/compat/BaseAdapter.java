/*
 * Base for the JSON type adapters an AdapterFactory hands out; each subclass converts one type in
 * both directions.
 */
package com.teltavel.plugin.compat;

/**
 * Converts values of one type from and to JSON. Failures are unchecked: PluginException for bad
 * JSON, IdCardException for failed I/O.
 */
public abstract class BaseAdapter<T> {
    public abstract T read(JsonReader in);

    public abstract void write(JsonWriter out, T value);
}
