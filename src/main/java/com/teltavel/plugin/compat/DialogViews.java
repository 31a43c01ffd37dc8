/*
 * Builds dialog views in code rather than from layouts. panel gives a padded vertical white
 * container, text a centred label, row a horizontal strip, and button a weighted button whose
 * background darkens while pressed. Sizes go through dp so spacing scales with screen density. The
 * dialogs add texts and a row of buttons to a panel and set it as their content view.
 */
package com.teltavel.plugin.compat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The plain views the plug-in's dialogs are built from: a white panel with dark text, and buttons
 * whose pressed state is darker.
 */
final class DialogViews {
    /**
     * Opaque RGB colours: PRIMARY marks the main action and SECONDARY the other, each with a
     * darker pressed shade.
     */
    static final int TEXT = Color.rgb(0x22, 0x22, 0x22);
    static final int PRIMARY = Color.rgb(0x1E, 0x88, 0xE5);
    static final int PRIMARY_PRESSED = Color.rgb(0x15, 0x65, 0xC0);
    static final int SECONDARY = Color.rgb(0xE0, 0xE0, 0xE0);
    static final int SECONDARY_PRESSED = Color.rgb(0xBD, 0xBD, 0xBD);
    static final int ERROR = Color.rgb(0xD3, 0x2F, 0x2F);

    private DialogViews() {
    }

    static int dp(Context context, int value) {
        // Converts dp to pixels for this display and truncates: 20 dp is 40 px at density 2.0 and
        // 30 px at 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    static LinearLayout panel(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int padding = dp(context, 20);
        panel.setPadding(padding, padding, padding, padding);
        return panel;
    }

    static TextView text(Context context, CharSequence content, int sizeSp, boolean bold) {
        TextView view = new TextView(context);
        view.setText(content);
        view.setTextColor(TEXT);
        // Sized in sp, so the text follows the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        view.setPadding(0, dp(context, 6), 0, dp(context, 6));
        return view;
    }

    static Button button(Context context, CharSequence label, boolean primary, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(label);
        button.setTextColor(primary ? Color.WHITE : TEXT);
        StateListDrawable background = new StateListDrawable();
        // The pressed state goes first because a StateListDrawable uses the first entry that
        // matches. The empty state set matches every state, so it must come last.
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(primary ? PRIMARY_PRESSED : SECONDARY_PRESSED));
        background.addState(new int[0], new ColorDrawable(primary ? PRIMARY : SECONDARY));
        button.setBackground(background);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 splits the row evenly: two buttons get half each, and a lone
        // button gets the full width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // 6 dp on each side and 12 dp above separate the buttons from each other and from the
        // text; there is no bottom margin.
        params.setMargins(dp(context, 6), dp(context, 12), dp(context, 6), 0);
        button.setLayoutParams(params);
        return button;
    }

    static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }
}
