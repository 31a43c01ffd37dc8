/*
 * Recognizes SmartisanOS when ro.smartisan.version is non-empty; on a match the version is
 * recorded on this detector and on the shared OsType.SmartisanOS constant, and otherwise nothing
 * changes.
 */
package com.teltavel.plugin.compat;

import android.text.TextUtils;

public class SmartisanRomChecker extends RomDetector {
    @Override
    public OsType getRomType() {
        return OsType.SmartisanOS;
    }

    @Override
    public boolean check(SystemProperties properties) {
        String version = properties.getSystemProperty("ro.smartisan.version");
        if (TextUtils.isEmpty(version))
            return false;
        setVersion(version);
        OsType.SmartisanOS.setVersion(version);
        return true;
    }
}
