/*
 * Wraps a single JSON scalar, which the constructors limit to a String, a Number or a Boolean.
 */
package com.teltavel.plugin.compat;

/**
 * A JSON string, number or boolean.
 */
public final class ElementPrimitive extends JsonElement {
    final Object value;

    public ElementPrimitive(String value) {
        this.value = value;
    }

    public ElementPrimitive(Number value) {
        this.value = value;
    }

    public ElementPrimitive(Boolean value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        // Relies on the wrapped value's own equals, so numbers of different classes, for example
        // Integer 1 and Long 1, are not equal.
        return other instanceof ElementPrimitive && value.equals(((ElementPrimitive) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
