/*
 * Thin string helpers; concat follows Java's + rules, so concat(null, "a") gives "nulla".
 */
package com.teltavel.plugin.compat;

public final class Strings {
    private Strings() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
