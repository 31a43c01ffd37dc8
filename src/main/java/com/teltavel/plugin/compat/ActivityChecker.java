/*
 * Decides whether an activity can still show UI: it must exist, not be finishing, and have its
 * decor view on screen.
 */
package com.teltavel.plugin.compat;

import android.app.Activity;

public class ActivityChecker {
    /**
     * True when the activity is there, not finishing, and its window is shown.
     */
    public boolean isVisible(Activity activity) {
        return activity != null && !activity.isFinishing() && activity.getWindow().getDecorView().isShown();
    }
}
