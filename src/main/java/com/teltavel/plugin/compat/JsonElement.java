/*
 * Serves as the base of the JSON tree nodes and prints any node as JSON text through
 * ElementAdapters.ELEMENT.
 */
package com.teltavel.plugin.compat;

import java.io.StringWriter;

/**
 * A node of a JSON tree: NullElement, ElementPrimitive, ElementList or ElementObject.
 */
public abstract class JsonElement {
    /**
     * The node as JSON text.
     */
    @Override
    public String toString() {
        // Writes into memory, so an IdCardException from the writer is not expected in practice,
        // and output is compact with no indentation.
        StringWriter text = new StringWriter();
        ElementAdapters.ELEMENT.write(new JsonWriter(text), this);
        return text.toString();
    }
}
