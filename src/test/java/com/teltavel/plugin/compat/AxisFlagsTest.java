/*
 * Checks that AxisFlags keeps a separate value for each axis and reports their bitwise union.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AxisFlagsTest {
    @Test
    public void keepsTwoAxesAndReportsTheirUnion() {
        AxisFlags flags = new AxisFlags();
        flags.setFlags(1, 0);
        flags.setFlags(4, 1);
        // The union is 1 | 4 = 5.
        assertEquals(5, flags.getFlags());
        flags.clearFlags(1);
        // clearFlags(1) dropped the 4 set with second argument 1 and left the 1, so it clears axis
        // 1 rather than bit value 1.
        assertEquals(1, flags.getFlags());
    }
}
