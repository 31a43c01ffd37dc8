/*
 * Tells whether an OPPO notch is present from a package-manager system feature and gives a
 * constant height; full-screen requests are ignored.
 */
package com.teltavel.plugin.compat;

import android.view.Window;

/**
 * OPPO before Android P: a system feature reports the notch, which is 80 px high; windows cannot
 * be told to use it.
 */
class OppoNotch implements NotchProvider {
    @Override
    public void setFullScreen(Window window, boolean fullscreen) {
    }

    @Override
    public boolean hasNotch(Window window) {
        return window.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    @Override
    public int getNotchHeight(Window window) {
        // A fixed pixel value, not scaled by screen density.
        return 80;
    }
}
