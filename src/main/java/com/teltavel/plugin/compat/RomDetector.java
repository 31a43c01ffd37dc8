/*
 * The base for ROM detectors: subclasses implement check and getRomType and record a version
 * through setVersion.
 */
package com.teltavel.plugin.compat;

/**
 * Recognises one ROM from the system properties and keeps the version it found.
 */
public abstract class RomDetector {
    private String version;

    public abstract boolean check(SystemProperties properties);

    public abstract OsType getRomType();

    protected void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        // Null until a subclass sets it.
        return version;
    }
}
