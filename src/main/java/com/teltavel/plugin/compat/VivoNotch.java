/*
 * Tells whether a vivo notch is present through the ROM's FtFeature class, found by reflection,
 * and gives a 27 dp height; full-screen requests are ignored.
 */
package com.teltavel.plugin.compat;

import android.util.TypedValue;
import android.view.Window;

/**
 * vivo before Android P: FtFeature reports the notch, which is 27 dp high; windows cannot be
 * told to use it.
 */
class VivoNotch implements NotchProvider {
    private static final int FEATURE_NOTCH = 0x00000020;

    @Override
    public void setFullScreen(Window window, boolean fullscreen) {
    }

    @Override
    public boolean hasNotch(Window window) {
        try {
            Class<?> feature = window.getContext().getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) feature.getMethod("isFeatureSupport", int.class).invoke(null, FEATURE_NOTCH);
        } catch (Exception e) {
            // Any failure, such as the class or method missing on another ROM, counts as no notch.
            return false;
        }
    }

    @Override
    public int getNotchHeight(Window window) {
        // Converting dp to px multiplies by the display density, then the cast truncates; at
        // density 2.75 that gives 74.25, so 74.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27,
                window.getContext().getResources().getDisplayMetrics());
    }
}
