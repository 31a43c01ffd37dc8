/*
 * Lists the recognised ROMs, each paired with a manufacturer string, and gives each a settable
 * version.
 */
package com.teltavel.plugin.compat;

import android.os.Build;

/**
 * The ROM a device runs. Other stands for any ROM no detector recognises and reports the device's
 * own maker.
 */
public enum OsType {
    Sense("HTC"),
    SmartisanOS("smartisan"),
    AmigoOS("GIONEE"),
    Other(null);

    private final String manufacturer;
    /**
     * Enum constants are single process-wide objects, so a version set here is seen by every
     * caller of getVersion.
     */
    private String version;

    OsType(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturer() {
        // Only Other has a null manufacturer, so only Other reports Build.MANUFACTURER.
        return manufacturer != null ? manufacturer : Build.MANUFACTURER;
    }

    public String getVersion() {
        return version;
    }

    void setVersion(String version) {
        this.version = version;
    }
}
