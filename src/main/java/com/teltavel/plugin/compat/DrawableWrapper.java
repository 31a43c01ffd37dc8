/*
 * Abstract Drawable that forwards state, size, padding, level, color filter and configuration
 * calls to an optional delegate Drawable, and falls back to Drawable's own behavior when no
 * delegate is set. Subclasses assign delegate and still supply Drawable's abstract methods, such
 * as draw and getOpacity.
 */
package com.teltavel.plugin.compat;

import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

abstract class DrawableWrapper extends Drawable implements androidx.core.graphics.drawable.TintAwareDrawable {

    /**
     * Null means each override below uses the base Drawable implementation; this class never
     * assigns it.
     */
    Drawable delegate;

    @Override // android.graphics.drawable.Drawable
    public void jumpToCurrentState() {
        Drawable drawable = this.delegate;
        if (drawable != null) {
            drawable.jumpToCurrentState();
        }
    }

    @Override // android.graphics.drawable.Drawable
    public void clearColorFilter() {
        Drawable drawable = this.delegate;
        if (drawable != null) {
            drawable.clearColorFilter();
        } else {
            super.clearColorFilter();
        }
    }

    @Override // android.graphics.drawable.Drawable
    public Drawable getCurrent() {
        Drawable drawable = this.delegate;
        return drawable != null ? drawable.getCurrent() : super.getCurrent();
    }

    @Override // android.graphics.drawable.Drawable
    public int getMinimumHeight() {
        // Sizes come from the delegate so layouts measure the wrapped content, not the empty
        // wrapper.
        Drawable drawable = this.delegate;
        return drawable != null ? drawable.getMinimumHeight() : super.getMinimumHeight();
    }

    @Override // android.graphics.drawable.Drawable
    public int getMinimumWidth() {
        Drawable drawable = this.delegate;
        return drawable != null ? drawable.getMinimumWidth() : super.getMinimumWidth();
    }

    @Override // android.graphics.drawable.Drawable
    public boolean getPadding(Rect rect) {
        Drawable drawable = this.delegate;
        // The delegate fills rect, and the result says whether it has any padding.
        return drawable != null ? drawable.getPadding(rect) : super.getPadding(rect);
    }

    @Override // android.graphics.drawable.Drawable
    public int[] getState() {
        Drawable drawable = this.delegate;
        // Because setState also goes to the delegate, reading state from it keeps the two in step.
        return drawable != null ? drawable.getState() : super.getState();
    }

    @Override // android.graphics.drawable.Drawable
    public Region getTransparentRegion() {
        Drawable drawable = this.delegate;
        return drawable != null ? drawable.getTransparentRegion() : super.getTransparentRegion();
    }

    @Override // android.graphics.drawable.Drawable
    protected boolean onLevelChange(int level) {
        Drawable drawable = this.delegate;
        // setLevel on the delegate reports whether its look changed, and that becomes this
        // drawable's answer to its own setLevel caller.
        return drawable != null ? drawable.setLevel(level) : super.onLevelChange(level);
    }

    @Override // android.graphics.drawable.Drawable
    public void setChangingConfigurations(int configs) {
        Drawable drawable = this.delegate;
        if (drawable != null) {
            drawable.setChangingConfigurations(configs);
        } else {
            super.setChangingConfigurations(configs);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(int color, PorterDuff.Mode mode) {
        Drawable drawable = this.delegate;
        if (drawable != null) {
            drawable.setColorFilter(color, mode);
        } else {
            super.setColorFilter(color, mode);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public boolean setState(int[] stateSet) {
        Drawable drawable = this.delegate;
        // With a delegate, the wrapper's own stored state is not updated; only the delegate's is,
        // and its result tells whether a redraw is needed.
        return drawable != null ? drawable.setState(stateSet) : super.setState(stateSet);
    }
}
