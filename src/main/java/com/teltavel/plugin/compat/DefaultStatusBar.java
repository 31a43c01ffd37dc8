/*
 * Fallback NotchProvider that always reports no notch and zero height and leaves the window
 * unchanged on full-screen requests.
 */
package com.teltavel.plugin.compat;

import android.view.Window;

/**
 * A screen without a notch.
 */
class DefaultStatusBar implements NotchProvider {
    @Override
    public void setFullScreen(Window window, boolean fullscreen) {
    }

    @Override
    public boolean hasNotch(Window window) {
        return false;
    }

    @Override
    public int getNotchHeight(Window window) {
        return 0;
    }
}
