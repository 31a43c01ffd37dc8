/*
 * Abstract callback that takes a JsonReader, with a static, settable default instance.
 */
package com.teltavel.plugin.compat;

public abstract class JsonWriterHook {
    public static JsonWriterHook defaultHook;
    public abstract void write(JsonReader reader);
}
