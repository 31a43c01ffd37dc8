package com.teltavel.plugin.compat;

import android.view.View;

public class AxisFlags {
    private int primaryFlags;
    private int secondaryFlags;

    public void setDefaultFlags(View view, View view2, int i) {
        primaryFlags = i;
    }

    public int getFlags() {
        // The effective flags are the union of both axes.
        return primaryFlags | secondaryFlags;
    }

    public void setFlags(int i, int i2) {
        // Axis 1 selects the secondary flags. Any other value selects the primary flags.
        if (i2 == 1) {
            secondaryFlags = i;
        } else {
            primaryFlags = i;
        }
    }

    public void clearFlags(int i) {
        if (i == 1) {
            secondaryFlags = 0;
        } else {
            primaryFlags = 0;
        }
    }
}
