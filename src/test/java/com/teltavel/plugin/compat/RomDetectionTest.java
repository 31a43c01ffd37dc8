/*
 * Checks the ROM checkers and OsDetector against property sets loaded from getprop-style text, and
 * checks detection against the real properties under Robolectric. A checker's check reports
 * whether its property is present and matches. The version it read is kept on the checker or on
 * the OsType.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class RomDetectionTest {
    /** SystemProperties holding what getprop would print. */
    static SystemProperties props(String getpropOutput) throws Exception {
        // Replacing the properties field through reflection hands the checkers these values
        // instead of the device's.
        SystemProperties properties = new SystemProperties();
        Properties loaded = new Properties();
        // Properties.load splits each line at the colon, so keys and values keep the square
        // brackets getprop prints.
        loaded.load(new StringReader(getpropOutput));
        Field field = SystemProperties.class.getDeclaredField("properties");
        field.setAccessible(true);
        field.set(properties, loaded);
        return properties;
    }

    @Test
    public void senseAndSmartisanVersionsAreTaken() throws Exception {
        SenseRomChecker sense = new SenseRomChecker();
        assertTrue(sense.check(props("[ro.build.sense.version]: [9.0]\n")));
        assertEquals("9.0", sense.getVersion());
        assertEquals(OsType.Sense, OsDetector.detect(props("[ro.build.sense.version]: [9.0]\n")));

        SmartisanRomChecker smartisan = new SmartisanRomChecker();
        assertTrue(smartisan.check(props("[ro.smartisan.version]: [7.2.1]\n")));
        // SmartisanOS keeps the version on the enum constant, which every later use in the process
        // shares.
        assertEquals("7.2.1", OsType.SmartisanOS.getVersion());
    }

    @Test
    public void amigoMatchesTheWholeDisplayId() throws Exception {
        assertTrue(new AmigoOsChecker().check(props("[ro.build.display.id]: [amigo3.5.1b]\n")));
        // A character before amigo makes the check fail, so the display id is not matched anywhere
        // inside it.
        assertFalse(new AmigoOsChecker().check(props("[ro.build.display.id]: [xamigo3]\n")));
    }

    @Test
    public void missingPropertiesMatchNothing() throws Exception {
        SystemProperties none = props("[ro.other]: [1]\n");
        assertFalse(new SenseRomChecker().check(none));
        assertFalse(new SmartisanRomChecker().check(none));
        assertFalse(new AmigoOsChecker().check(none));
        assertEquals(OsType.Other, OsDetector.detect(none));
    }

    @Test
    public void detectionAnswersWithoutGetprop() {
        // A SystemProperties with nothing loaded yields null here.
        assertNull(new SystemProperties().getSystemProperty("ro.build.sense.version"));
        OsType type = OsDetector.detect();
        assertNotNull(type);
        // The Other type reports the Build.MANUFACTURER of the running environment.
        assertEquals(Build.MANUFACTURER, OsType.Other.getManufacturer());
    }
}
