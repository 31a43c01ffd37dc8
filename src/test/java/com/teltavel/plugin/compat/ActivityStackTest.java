/*
 * Checks that ActivityStack reports its top activity after pushes and removals, and that it is
 * empty before any push and after everything is removed.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {
    @Test
    public void pushRemoveAndTop() {
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        ActivityStack stack = new ActivityStack();
        // A new stack has no top activity and returns null rather than throwing.
        assertNull(stack.getTopActivity());

        stack.push(first);
        stack.push(second);
        assertSame(second, stack.getTopActivity());
        // Pushing an activity that is already on the stack brings it back to the top.
        stack.push(first);
        assertSame(first, stack.getTopActivity());

        stack.remove(first);
        assertSame(second, stack.getTopActivity());
        stack.remove(second);
        // After one remove of each activity the stack is empty, so pushing first a second time
        // left no extra copy behind that outlives a single remove.
        assertNull(stack.getTopActivity());
    }
}
