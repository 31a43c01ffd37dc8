/*
 * Detects an AmigoOS ROM from the build display id and records that id as the version on this
 * detector and on the shared OsType.AmigoOS constant.
 */
package com.teltavel.plugin.compat;

import android.text.TextUtils;

public class AmigoOsChecker extends RomDetector {

    @Override
    public boolean check(SystemProperties properties) {
        String displayId = properties.getSystemProperty("ro.build.display.id");
        // Whole-string match: "amigo3.5" or "amigo3.5a" pass, but a null or empty id is rejected
        // before matching.
        if (!TextUtils.isEmpty(displayId) && displayId.matches("amigo([\\d.]+)[a-zA-Z]*")) {
            setVersion(displayId);
            OsType.AmigoOS.setVersion(displayId);
            return true;
        }
        return false;
    }

    @Override
    public OsType getRomType() {
        return OsType.AmigoOS;
    }
}
