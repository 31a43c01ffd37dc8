/*
 * Tells whether a Samsung notch is present from a framework string resource and uses the status
 * bar height; full-screen requests are ignored.
 */
package com.teltavel.plugin.compat;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Window;

/**
 * Samsung before Android P: the framework's built-in cutout path tells whether there is a notch,
 * which is as high as the status bar; windows cannot be told to use it.
 */
class SamsungNotch implements NotchProvider {
    @Override
    public void setFullScreen(Window window, boolean fullscreen) {
    }

    @Override
    public boolean hasNotch(Window window) {
        Resources resources = window.getContext().getResources();
        // getIdentifier gives 0 when the resource does not exist, and an empty string means no
        // cutout is defined; both give false.
        int id = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id > 0 && !TextUtils.isEmpty(resources.getString(id));
    }

    @Override
    public int getNotchHeight(Window window) {
        return NotchUtils.getStatusBarHeight(window.getContext());
    }
}
