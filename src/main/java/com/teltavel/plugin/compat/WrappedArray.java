/*
 * Holds an AppInfo array and returns that same array reference from getItems; the class implements
 * Marker2.
 */
package com.teltavel.plugin.compat;

public final class WrappedArray implements Marker2 {
    private final AppInfo[] items;

    public WrappedArray(AppInfo[] items) {
        this.items = items;
    }

    public AppInfo[] getItems() {
        return items;
    }
}
