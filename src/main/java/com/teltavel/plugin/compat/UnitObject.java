/*
 * Singleton whose toString returns "kotlin.Unit"; the private constructor makes INSTANCE the only
 * object.
 */
package com.teltavel.plugin.compat;

public final class UnitObject {
    public static final UnitObject INSTANCE = new UnitObject();

    private UnitObject() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
