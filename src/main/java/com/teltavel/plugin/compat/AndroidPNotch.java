/*
 * Notch support for Android P and later, built on the window's display cutout. Full screen lets
 * the window lay out into the short-edge cutout, and the notch height is the cutout's safe top
 * inset.
 */
package com.teltavel.plugin.compat;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.Window;
import android.view.WindowManager;

/**
 * Android P and later: the display cutout of the window's insets.
 */
@TargetApi(Build.VERSION_CODES.P)
class AndroidPNotch implements NotchProvider {
    @Override
    public void setFullScreen(Window window, boolean fullscreen) {
        WindowManager.LayoutParams params = window.getAttributes();
        // SHORT_EDGES lets content extend into a cutout on the short edges; DEFAULT hands
        // placement back to the system.
        params.layoutInDisplayCutoutMode = fullscreen
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        // Changed attributes take effect only once they are set back on the window.
        window.setAttributes(params);
    }

    private static DisplayCutout cutout(Window window) {
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        // Root insets are null until the decor view is attached. Before then this reports no notch
        // and a height of 0.
        return insets == null ? null : insets.getDisplayCutout();
    }

    @Override
    public boolean hasNotch(Window window) {
        return cutout(window) != null;
    }

    @Override
    public int getNotchHeight(Window window) {
        DisplayCutout cutout = cutout(window);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
