/*
 * Helpers for content placed under a notch: they find the view tagged "notch_container" in the
 * window's decor view, empty it, and add a transparent spacer. The spacer's height comes from
 * NotchManager. They also read the platform status bar height and cache it in a static field.
 */
package com.teltavel.plugin.compat;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class NotchUtils {

    /**
     * -1 means not yet read; it stays -1 if the platform dimen is missing, so the lookup then
     * repeats on each call.
     */
    private static int statusBarHeightCache = -1;

    public static ViewGroup prepareNotchContainer(Window window) {
        ViewGroup notchContainer = window.getDecorView().findViewWithTag("notch_container");
        if(notchContainer == null) {
            return null;
        }

        if(notchContainer.getChildCount() > 0) {
            notchContainer.removeAllViews();
        }

        return notchContainer;
    }

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeightCache != -1) {
            return statusBarHeightCache;
        }

        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, and then -1 is returned.
        if (resId > 0) {
            statusBarHeightCache = context.getResources().getDimensionPixelSize(resId);
        }

        return statusBarHeightCache;
    }

    public static void addNotchPadding(Window window) {
        ViewGroup notchContainer = prepareNotchContainer(window);

        if (notchContainer == null) {
            return;
        }

        View padding = new View(window.getContext());
        padding.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, NotchManager.getInstance().getStatusBarHeight()));
        padding.setBackgroundColor(Color.TRANSPARENT);

        notchContainer.addView(padding);
    }
}
