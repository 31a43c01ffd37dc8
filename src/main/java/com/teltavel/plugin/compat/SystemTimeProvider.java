/*
 * Static access to the device clock, which the user can change.
 */
package com.teltavel.plugin.compat;

public final class SystemTimeProvider {
    private SystemTimeProvider() {
    }

    /**
     * The device's wall clock in milliseconds.
     */
    public static long now() {
        return System.currentTimeMillis();
    }
}
