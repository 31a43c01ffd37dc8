package com.teltavel.plugin.compat;

import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;

/**
 * Launches a VIEW intent for a URI from the application context.
 */
public final class UriOpener {
    private UriOpener() {
    }

    /**
     * Opens uri in whatever app views it, in a new task.
     */
    public static void open(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // An Application context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }
}
