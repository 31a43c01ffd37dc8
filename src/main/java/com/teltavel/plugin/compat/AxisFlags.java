/*
 * Keeps two flag sets and reports their bitwise union; axis 1 selects the secondary set and any
 * other axis selects the primary set.
 */
package com.teltavel.plugin.compat;

import android.view.View;

public class AxisFlags {
    private int primaryFlags;
    private int secondaryFlags;

    public void setDefaultFlags(View view, View view2, int flags) {
        primaryFlags = flags;
    }

    public int getFlags() {
        // For example, primary 1 and secondary 2 give 3.
        return primaryFlags | secondaryFlags;
    }

    public void setFlags(int flags, int axis) {
        if (axis == 1) {
            secondaryFlags = flags;
        } else {
            primaryFlags = flags;
        }
    }

    public void clearFlags(int axis) {
        if (axis == 1) {
            secondaryFlags = 0;
        } else {
            primaryFlags = 0;
        }
    }
}
