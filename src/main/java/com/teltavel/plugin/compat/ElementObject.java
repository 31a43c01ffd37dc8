/*
 * Represents a JSON object whose members are kept in a LinkedHashMap, so writing it out reproduces
 * the order in which they were added.
 */
package com.teltavel.plugin.compat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object; members keep the order they were added in.
 */
public final class ElementObject extends JsonElement {
    final Map<String, JsonElement> members = new LinkedHashMap<>();

    public void add(String name, JsonElement value) {
        // A null value is stored as NullElement, and the map never holds Java null. Putting a name
        // again replaces its value but keeps its first position.
        members.put(name, value == null ? NullElement.INSTANCE : value);
    }
}
