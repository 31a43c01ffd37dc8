package com.teltavel.plugin.compat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Null elements are stored as NullElement.INSTANCE, so iterating never yields null. Equality and
 * hash both follow the item list, so order matters.
 */
public final class ElementList extends JsonElement implements Iterable<JsonElement> {
    private final List<JsonElement> items = new ArrayList<>();

    @Override
    public Iterator<JsonElement> iterator() {
        return items.iterator();
    }

    @Override
    public boolean equals(Object o) {
        // Two lists are equal only when they hold equal items in the same order; this matches
        // hashCode below.
        return o == this
                || o instanceof ElementList && ((ElementList) o).items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    /**
     * Appends {@code element} to the end of this list. Appends {@link NullElement#INSTANCE}
     * if {@code element} is {@code null}.
     */
    public void append(JsonElement element) {
        if (element == null) {
            element = NullElement.INSTANCE;
        }
        items.add(element);
    }
}
