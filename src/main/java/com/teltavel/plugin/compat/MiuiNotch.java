/*
 * Works through ROM-specific properties, resources and hidden Window methods, and each failure
 * leads to no effect or a false answer rather than a thrown exception.
 */
package com.teltavel.plugin.compat;

import android.content.res.Resources;
import android.view.Window;

/**
 * MIUI before Android P: the ro.miui.notch property, the notch_height dimension, and the window's
 * extra flags.
 */
class MiuiNotch implements NotchProvider {
    // portrait and landscape use of the notch area
    private static final int FLAG_NOTCH = 0x00000100 | 0x00000200 | 0x00000400;

    @Override
    public void setFullScreen(Window window, boolean fullscreen) {
        try {
            // addExtraFlags and clearExtraFlags are looked up on Window by reflection; where they
            // do not exist, the exception is printed and the call does nothing.
            Window.class.getMethod(fullscreen ? "addExtraFlags" : "clearExtraFlags", int.class).invoke(window, FLAG_NOTCH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasNotch(Window window) {
        // Calling equals on the literal keeps a null property value from throwing and yields
        // false.
        return "1".equals(new SystemProperties().getSystemProperty("ro.miui.notch"));
    }

    @Override
    public int getNotchHeight(Window window) {
        Resources resources = window.getContext().getResources();
        int id = resources.getIdentifier("notch_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is absent, so the height falls back to 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
