/*
 * Singleton with no state or methods; the private constructor makes INSTANCE the only object.
 */
package com.teltavel.plugin.compat;

public final class Placeholder2 {
    public static final Placeholder2 INSTANCE = new Placeholder2();

    private Placeholder2() {
    }
}
