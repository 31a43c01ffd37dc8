package com.teltavel.plugin.compat;

import java.io.Closeable;

/**
 * A static helper for closing resources.
 */
final class Util {
    private Util() {
    }

    /**
     * Closes closeable, ignoring any checked exception; unchecked ones are rethrown.
     */
    static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception ignored) {
        }
    }
}
