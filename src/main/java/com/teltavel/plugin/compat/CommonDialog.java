/*
 * A general two-button prompt built through its Builder: callers set texts, listeners and flags,
 * then create binds them to an activity. The dialog keeps the builder and reads it in onCreate, so
 * builder changes made before the dialog is first created still show. Clicks pass the dialog and
 * the view to the builder's listeners. No button dismisses the dialog on its own.
 */
package com.teltavel.plugin.compat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A prompt with a title, a message and up to two buttons.
 */
public class CommonDialog extends BaseDialog {
    private static final int STYLE = 1;

    private final Builder builder;
    /**
     * Null until onCreate runs. The negative button stays null for a forced update.
     */
    TextView titleView;
    TextView messageView;
    Button negativeButton;
    Button positiveButton;

    private CommonDialog(Activity activity, DialogCallback callback, Builder builder) {
        super(activity, callback, STYLE);
        this.builder = builder;
        // Cancelable is applied here at construction, so changing it on the builder afterwards
        // does not affect this dialog.
        setCancelable(builder.cancelable);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected boolean computeFullScreen() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout panel = DialogViews.panel(getContext());
        // A null title or message shows as empty text.
        titleView = DialogViews.text(getContext(), builder.title, 18, true);
        messageView = DialogViews.text(getContext(), builder.message, 15, false);
        panel.addView(titleView);
        panel.addView(messageView);
        LinearLayout buttons = DialogViews.row(getContext());
        // A forced update offers no way out.
        if (!builder.forceUpdate) {
            // The listener is looked up at click time, and a null one throws NullPointerException
            // then. Set a listener for every button shown.
            negativeButton = DialogViews.button(getContext(), builder.negativeText, false,
                    v -> builder.negativeListener.onClick(this, v));
            buttons.addView(negativeButton);
        }
        positiveButton = DialogViews.button(getContext(), builder.positiveText, true,
                v -> builder.positiveListener.onClick(this, v));
        buttons.addView(positiveButton);
        panel.addView(buttons);
        setContentView(panel);
    }

    /**
     * Mutable and not copied: every dialog it creates keeps a reference to it.
     */
    public static class Builder {
        private CharSequence title;
        private CharSequence message;
        private CharSequence negativeText;
        private CharSequence positiveText;
        private ClickListener negativeListener;
        private ClickListener positiveListener;
        /**
         * Dialogs are cancelable unless set otherwise.
         */
        private boolean cancelable = true;
        private boolean forceUpdate;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder setNegativeListener(ClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder setPositiveListener(ClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * For a forced update: the dialog gets no negative button.
         */
        public Builder enableForceUpdate() {
            this.forceUpdate = true;
            return this;
        }

        /**
         * Each call makes a new dialog that shares this builder.
         */
        public CommonDialog create(Activity activity, DialogCallback callback) {
            return new CommonDialog(activity, callback, this);
        }
    }
}
