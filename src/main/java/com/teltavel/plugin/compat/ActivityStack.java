/*
 * Keeps activities in a stack with the most recent on top, each held only by a weak reference so
 * it can still be garbage collected while listed: push moves an activity to the top, remove drops
 * its first match, and getTopActivity reads the top entry.
 */
package com.teltavel.plugin.compat;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {
    private Stack<WeakReference<Activity>> activities;

    public ActivityStack() {
        if (this.activities != null)
            this.activities.clear();
        this.activities = new Stack<WeakReference<Activity>>();
    }

    public Activity getTopActivity() {
        if (this.activities.empty())
            return null;
        // If the top activity has already been collected, null is returned and entries further
        // down are not consulted.
        if (this.activities.lastElement().get() == null)
            return null;
        return this.activities.lastElement().get();
    }

    public void remove(Activity target) {
        if (this.activities.empty())
            return;
        Iterator<WeakReference<Activity>> it;
        for (it = this.activities.iterator(); it.hasNext();) {
            WeakReference<Activity> ref = it.next();
            if (target != ref.get())
                continue;
            it.remove();
            return;
        }
    }

    public void push(Activity activity) {
        remove(activity);
        this.activities.add(new WeakReference<Activity>(activity));
    }
}
