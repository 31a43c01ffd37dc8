package com.teltavel.plugin.compat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Null elements are stored as NullElement.INSTANCE, so iterating never yields null. Equality and
 * hash both follow the item list, so order matters.
 */
public final class ElementList extends Element2 implements Iterable<Element2> {
    private final List<Element2> items = new ArrayList<>();

    @Override
    public Iterator<Element2> iterator() {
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
    public void append(Element2 element) {
        if (element == null) {
            element = NullElement.INSTANCE;
        }
        items.add(element);
    }
}
