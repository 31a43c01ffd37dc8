/*
 * Provides notch support on Huawei devices through vendor classes found by reflection at run time,
 * so the code compiles and runs on other devices too. When a vendor class or method is missing,
 * the failure is caught: setFullScreen only logs it, hasNotch answers false and getNotchHeight
 * answers 0.
 */
package com.teltavel.plugin.compat;

import android.view.Window;
import android.view.WindowManager;

/**
 * Huawei before Android P: HwNotchSizeUtil answers, and LayoutParamsEx lets a window use the notch.
 */
class HuaweiNotch implements NotchProvider {
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    @Override
    public void setFullScreen(Window window, boolean fullscreen) {
        try {
            // getAttributes returns the params object that LayoutParamsEx wraps, so the flag
            // change below lands on it.
            WindowManager.LayoutParams params = window.getAttributes();
            Class<?> type = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object paramsEx = type.getConstructor(WindowManager.LayoutParams.class).newInstance(params);
            // The same flag is added for full screen and cleared otherwise.
            type.getMethod(fullscreen ? "addHwFlags" : "clearHwFlags", int.class).invoke(paramsEx, FLAG_NOTCH_SUPPORT);
            // The changed params are applied back to the window; without this step the window
            // would not take up the new flag.
            window.setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasNotch(Window window) {
        try {
            // The class is loaded through the window's context class loader each time, with
            // nothing cached.
            Class<?> util = window.getContext().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getNotchHeight(Window window) {
        try {
            Class<?> util = window.getContext().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The second entry of the returned size array is taken as the height.
            return ((int[]) util.getMethod("getNotchSize").invoke(null))[1];
        } catch (Exception e) {
            return 0;
        }
    }
}
