/*
 * Tracks an identity status delivered through an IdentityStore listener, raising status 0 to 1
 * once the reported birth date is eighteen years past by the app's network time. checkExpiry
 * registers the listener only on devices below API 29 or when the app targets below 29, and only
 * with read-external-storage permission granted; otherwise status stays -1.
 */
package com.teltavel.plugin.main.logic;

import android.os.Build;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.teltavel.plugin.compat.AppHolder;
import com.teltavel.plugin.compat.ConfigListener;
import com.teltavel.plugin.compat.IdentityStore;

import java.util.Calendar;

public class ExpiryChecker {
    /**
     * Stays -1 until the listener receives a non-empty status value.
     */
    private int status = -1;

    public int getStatus() {
        return this.status;
    }

    /**
     * True from 23:59 on the 18th birthday of a yyyyMMdd birth date on.
     */
    public static boolean hasTurnedEighteen(String str, long now) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the minus one; 20000315 sets year 2018, month
        // index 2, day 15 at 23:59. Seconds and milliseconds keep the current time's values, since
        // this set overload leaves them alone.
        calendar.set(Integer.parseInt(str.substring(0, 4)) + 18, Integer.parseInt(str.substring(4, 6)) - 1, Integer.parseInt(str.substring(6)), 23, 59);
        return 0 <= now - calendar.getTimeInMillis();
    }

    public void checkExpiry() {
        try {
            if (Build.VERSION.SDK_INT < 29 || AppHolder.getInstance().getApplication().getApplicationInfo().targetSdkVersion < 29) {
                // Both the utility check and the application's own check must report granted,
                // where 0 is PERMISSION_GRANTED.
                boolean hasReadPermission = PermissionUtils.isGranted("android.permission.READ_EXTERNAL_STORAGE")
                        && AppHolder.getInstance().getApplication().checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == 0;
                if (hasReadPermission) {
                    IdentityStore.getInstance().init(Utils.getApp());
                    IdentityStore.getInstance().registerListener(new ConfigListener() {
                        @Override
                        public void onConfigDeleted(String str, String str2) {
                        }

                        @Override
                        public void onConfigChanged(String str, String str2) {
                            // A non-numeric value would make parseInt throw NumberFormatException.
                            if (!"".equals(str2) && str2 != null) {
                                ExpiryChecker.this.status = Integer.parseInt(str2);
                                if (ExpiryChecker.this.status == 0) {
                                    // str holds a yyyyMMdd date; check whether 18 years have passed
                                    // Compares against the app's network-time source rather than
                                    // the device clock.
                                    if (hasTurnedEighteen(str, AppHolder.getInstance().getNetworkTime().getCurrentTime())) {
                                        if (PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                            // The date string is parsed as the int key for
                                            // setFlag, and the status becomes 1 only when write
                                            // permission is granted.
                                            IdentityStore.getInstance().setFlag(Integer.parseInt(str), 1);
                                            ExpiryChecker.this.status = 1;
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Setup failures are only printed, and status keeps its current value.
            e.printStackTrace();
            e.toString();
        }
    }
}
