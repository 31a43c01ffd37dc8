/*
 * Adapts Gson's streaming writer so that writing a null value throws the plug-in's unchecked
 * IdCardException instead of IOException.
 */
package com.teltavel.plugin.compat;

import java.io.IOException;
import java.io.Writer;

/**
 * Gson's JSON writer whose nullValue() fails with the plug-in's unchecked IdCardException.
 */
public class JsonWriter extends com.google.gson.stream.JsonWriter {
    public JsonWriter(Writer out) {
        super(out);
    }

    @Override
    public JsonWriter nullValue() {
        try {
            super.nullValue();
            // Returns this as the subclass type, so chained calls keep the unchecked behaviour.
            return this;
        } catch (IOException e) {
            throw new IdCardException(e);
        }
    }
}
