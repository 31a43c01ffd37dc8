package com.teltavel.plugin.compat;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.Window;

/**
 * Manager to detect and handle notch.
 */
public class NotchManager {
    private static volatile NotchManager instance;

    private NotchProvider impl;
    private boolean hasNotch = false;
    private boolean initialized = false;
    private int statusBarHeight = 0;

    /**
     * Initialize with an activity.
     *
     * @param activity The target activity.
     */
    public void init(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Vendor checks below apply only on API 26–27. The first match wins, so their order
            // matters.
            impl = new DefaultStatusBar();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Case-sensitive substring match, unlike the exact case-insensitive checks for oppo
            // and samsung.
            if (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.contains("HUAWEI")) {
                impl = new HuaweiNotch();
            } else if (!TextUtils.isEmpty(new SystemProperties().getSystemProperty("ro.miui.ui.version.name"))) {
                impl = new MiuiNotch();
            } else if (!TextUtils.isEmpty(new SystemProperties().getSystemProperty("ro.vivo.os.name"))) {
                impl = new VivoNotch();
            } else if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
                impl = new OppoNotch();
            } else if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                impl = new SamsungNotch();
            } else {
                impl = new DefaultStatusBar();
            }
        } else {
            // Android P and above.
            impl = new AndroidPNotch();
        }

        Window window = activity.getWindow();
        // Calling init again re-selects the provider and overwrites these values.
        hasNotch = impl.hasNotch(window);
        if (hasNotch) {
            // Stays 0 when no notch is found, so callers get 0 rather than the real status bar
            // height.
            statusBarHeight = this.impl.getNotchHeight(window);
        } else {
            statusBarHeight = 0;
        }

        initialized = true;
    }

    /**
     * Check whether a device has an notch.
     *
     * @return True if has notch screen, false otherwise.
     */
    public boolean hasNotchScreen() {
        if (!initialized) {
            // Every getter here throws until init has run once.
            throw new IllegalStateException();
        }

        return hasNotch;
    }

    /**
     * Passes the full-screen flag to the notch provider if the device has a notch.
     * Do nothing otherwise.
     *
     * @param window The target window.
     * @param displayInNotch The flag passed to the provider.
     */
    public void setStatusBarDark(Window window, boolean displayInNotch) {
        if (!initialized) {
            throw new IllegalStateException();
        }

        if (!hasNotch) {
            // Without a notch the provider is never asked, so the window is left unchanged.
            return;
        }

        impl.setFullScreen(window, displayInNotch);
    }

    public int getStatusBarHeight() {
        if (!initialized) {
            throw new IllegalStateException();
        }

        return statusBarHeight;
    }

    private NotchManager() {
    }

    /**
     * Gets the notch manager instance.
     *
     * @return The instance.
     */
    public static NotchManager getInstance() {
        if (instance == null) {
            synchronized (NotchManager.class) {
                if (instance == null) {
                    instance = new NotchManager();
                }
            }
        }

        return instance;
    }

    /**
     * Check if the specified window is in landscape.
     *
     * @param window Target window.
     * @return true if the window is in landscape, false otherwise.
     */
    public static boolean isLandscape(Window window) {
        int rotation = window.getWindowManager().getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
