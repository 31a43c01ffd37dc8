package com.teltavel.plugin.compat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object; members keep the order they were added in.
 */
public final class ElementObject extends Element2 {
    final Map<String, Element2> members = new LinkedHashMap<>();

    public void add(String name, Element2 value) {
        members.put(name, value == null ? NullElement.INSTANCE : value);
    }
}
