package com.teltavel.plugin.compat;

import android.view.Window;

/**
 * Utility to detect and handle notch.
 */
public interface NotchProvider {
    /**
     * Sets full-screen display for the window.
     *
     * @param window The target window.
     * @param fullscreen true to go full screen.
     */
    void setFullScreen(Window window, boolean fullscreen);

    /**
     * Check whether a device has an notch.
     *
     * @param window The target window
     * @return True if has notch, false otherwise.
     */
    boolean hasNotch(Window window);

    /**
     * Get notch height.
     *
     * @param window The target window
     * @return The notch height.
     */
    int getNotchHeight(Window window);
}
