/*
 * A static SharedPreferences reader that uses null as the default for a missing value.
 */
package com.teltavel.plugin.compat;

import android.content.SharedPreferences;

final class SharedPrefs {
    private SharedPrefs() {
    }

    /**
     * The stored text, or null when there is none.
     */
    static String getString(SharedPreferences preferences, String key) {
        return preferences.getString(key, null);
    }
}
