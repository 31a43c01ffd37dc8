/*
 * Holds the activity a dialog belongs to, fixed at construction, for dialogs to reach later.
 */
package com.teltavel.plugin.compat;

import android.app.Activity;

/**
 * The activity a dialog was opened for.
 */
public class DialogCallback {
    private final Activity activity;

    public DialogCallback(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
