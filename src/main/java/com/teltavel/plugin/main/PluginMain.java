/*
 * Entry point that hands the game's activity to the shared AppHolder: its application is stored
 * and the activity tracker starts from it.
 */
package com.teltavel.plugin.main;

import android.app.Activity;

import com.teltavel.plugin.compat.AppHolder;

import java.lang.ref.WeakReference;

/**
 * The start: the game calls attach() with its activity once it is created.
 */
public final class PluginMain {
    private PluginMain() {
    }

    public static void attach(Activity activity) {
        // The application is stored before the tracker starts. The tracker gets only a weak
        // reference, so it does not keep the activity from being collected.
        AppHolder.getInstance().setApplication(activity.getApplication());
        AppHolder.getInstance().getActivityTracker().initialize(new WeakReference<>(activity));
    }
}
