/*
 * Enforces play-time limits for a minor. allowedPeriodEnd matches the network time against the
 * configured weekday and time-of-day periods. Callers check shouldSkip; while the time is inside a
 * period, skip schedules the dialog to show on the main thread when that period ends. Once shown,
 * the dialog offers only a button that dismisses it and finishes the game activity. The setting is
 * fetched from AppHolder on every call, so config changes apply to the next check.
 */
package com.teltavel.plugin.compat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.teltavel.plugin.main.logic.model.AntiAddictionSetting;

import java.util.Calendar;

/**
 * The reminder for a verified minor: outside the allowed play periods of the config it shows the
 * config's reminder and one button that ends the game.
 */
public class AntiAddictionDialog extends BaseDialog {
    private static final int STYLE = 2;

    /**
     * Bound to the main looper, so the delayed show runs on the UI thread whichever thread calls
     * skip.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AntiAddictionDialog(Activity activity, DialogCallback callback) {
        super(activity, callback, STYLE);
    }

    @Override
    protected boolean computeFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AntiAddictionSetting setting = AppHolder.getInstance().getConfigHolder().getAntiAddictionSetting();
        LinearLayout panel = DialogViews.panel(getContext());
        panel.addView(DialogViews.text(getContext(), "防沉迷提示", 18, true));
        // A missing setting leaves the body empty instead of throwing.
        panel.addView(DialogViews.text(getContext(), setting == null ? "" : setting.getReminderTips(), 15, false));
        LinearLayout buttons = DialogViews.row(getContext());
        buttons.addView(DialogViews.button(getContext(), "退出游戏", true, v -> {
            dismiss();
            // Dismissing first closes the dialog's window before the activity it belongs to is
            // finished.
            getPresenter().getActivity().finish();
        }));
        panel.addView(buttons);
        setContentView(panel);
    }

    /**
     * True while the network time is inside one of the config's allowed periods.
     */
    public boolean shouldSkip() {
        // Any value other than -1 is a period end, meaning play is currently allowed.
        return allowedPeriodEnd(AppHolder.getInstance().getNetworkTime().getCurrentTime()) != -1;
    }

    /**
     * Shows the reminder when the current allowed period ends.
     */
    public void skip() {
        long now = AppHolder.getInstance().getNetworkTime().getCurrentTime();
        long end = allowedPeriodEnd(now);
        // Example: now 20:30 and the period ends at 21:00 gives a delay of 1,800,000 ms. Outside
        // any period the end is -1, the delay clamps to 0, and the reminder shows at once.
        handler.postDelayed(this::show, Math.max(0, end - now));
    }

    /**
     * The end of the period that time falls in, or -1 when it is in none. A period's day holds ISO
     * weekday numbers, "1" Monday to "7" Sunday; start and end are "HH:mm", the end excluded.
     */
    static long allowedPeriodEnd(long time) {
        AntiAddictionSetting setting = AppHolder.getInstance().getConfigHolder().getAntiAddictionSetting();
        if (setting == null || setting.getCycle() == null) {
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar numbers Sunday 1 to Saturday 7. This maps Sunday to 7 and shifts the rest down,
        // so Monday (2) becomes 1 and Saturday (7) becomes 6.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // Minutes since midnight; 14:30 gives 870.
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // The first matching period in list order decides the end; overlapping periods are not
        // merged.
        for (AntiAddictionSetting.CycleDTO cycle : setting.getCycle()) {
            int start = minutes(cycle.getStart());
            int end = minutes(cycle.getEnd());
            // Start is included and end excluded: for 20:00-21:00, 20:00 matches and 21:00 does
            // not.
            if (cycle.getDay().contains(String.valueOf(weekday)) && minute >= start && minute < end) {
                // Moves the same calendar day to the end time, giving epoch millis. An end of
                // 24:00 sets hour 24, which the lenient default Calendar rolls over to the next
                // midnight.
                calendar.set(Calendar.HOUR_OF_DAY, end / 60);
                calendar.set(Calendar.MINUTE, end % 60);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar.getTimeInMillis();
            }
        }
        return -1;
    }

    private static int minutes(String hoursAndMinutes) {
        // Turns "HH:mm" into minutes, trimming each part, so " 08 : 30" gives 510. A value without
        // a colon or with non-digits throws.
        String[] parts = hoursAndMinutes.split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }
}
