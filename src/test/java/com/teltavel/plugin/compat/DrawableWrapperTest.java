/*
 * Checks that DrawableWrapper passes size, level, state and current-drawable calls to its delegate
 * when one is set, and that it behaves as a plain Drawable when none is.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableWrapperTest {
    /**
     * Stubs the abstract drawing methods so the wrapper can be built. Only the forwarding
     * inherited from DrawableWrapper is under test.
     */
    static class Wrapper extends DrawableWrapper {
        @Override public void draw(Canvas canvas) { }
        @Override public void setAlpha(int alpha) { }
        @Override public void setColorFilter(ColorFilter colorFilter) { }
        @Override public int getOpacity() { return PixelFormat.OPAQUE; }
    }

    private static final int[] PRESSED = {android.R.attr.state_pressed};

    @Test
    public void forwardsToTheDelegate() {
        GradientDrawable delegate = new GradientDrawable();
        delegate.setSize(10, 20);
        Wrapper wrapper = new Wrapper();
        // The delegate field is set directly. The wrapper reads it on each call, so no other setup
        // is needed.
        wrapper.delegate = delegate;

        // Minimum sizes come from the delegate's setSize(10, 20).
        assertEquals(10, wrapper.getMinimumWidth());
        assertEquals(20, wrapper.getMinimumHeight());
        wrapper.setLevel(5);
        assertEquals(5, delegate.getLevel());
        wrapper.setState(PRESSED);
        assertArrayEquals(PRESSED, delegate.getState());
        // getCurrent returns the delegate itself, not the wrapper.
        assertSame(delegate, wrapper.getCurrent());
    }

    @Test
    public void fallsBackToDrawableWithoutDelegate() {
        // Without a delegate the base Drawable defaults apply: minimum width 0, state kept on the
        // wrapper, and the wrapper as its own current drawable.
        Wrapper wrapper = new Wrapper();
        assertEquals(0, wrapper.getMinimumWidth());
        wrapper.setState(PRESSED);
        assertArrayEquals(PRESSED, wrapper.getState());
        assertSame(wrapper, wrapper.getCurrent());
    }
}
