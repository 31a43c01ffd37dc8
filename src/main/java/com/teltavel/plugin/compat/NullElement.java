/*
 * The private constructor makes INSTANCE the only JSON null, so nulls can be compared by identity.
 */
package com.teltavel.plugin.compat;

/**
 * JSON null.
 */
public final class NullElement extends JsonElement {
    public static final NullElement INSTANCE = new NullElement();

    private NullElement() {
    }
}
