/*
 * A stateless entry point that turns system properties into an OsType, falling back to Other.
 */
package com.teltavel.plugin.compat;

/**
 * Asks each ROM detector in turn; the first that recognises the system properties gives the type.
 */
public final class OsDetector {
    private OsDetector() {
    }

    public static OsType detect() {
        return detect(new SystemProperties());
    }

    static OsType detect(SystemProperties properties) {
        // The detectors are created anew on each call, so any version one records lasts only for
        // this call.
        RomDetector[] detectors = {new SenseRomChecker(), new SmartisanRomChecker(), new AmigoOsChecker()};
        for (RomDetector detector : detectors) {
            if (detector.check(properties)) {
                return detector.getRomType();
            }
        }
        return OsType.Other;
    }
}
