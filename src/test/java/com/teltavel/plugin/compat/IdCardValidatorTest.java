/*
 * Checks that IdCardValidator blocks an ID only when the ID itself is valid and appears on the
 * given list.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdCardValidatorTest {
    private static List<String> list(String... ids) {
        return Arrays.asList(ids);
    }

    @Test
    public void validIdOnTheListIsBlocked() {
        // List entries are trimmed before matching.
        assertTrue(IdCardValidator.isBlockedId("110101199003071233", list(" 110101199003071233 ")));
        assertTrue(IdCardValidator.isBlockedId("11010120000229123X", list("11010120000229123X")));
        // The final check character is matched without regard to case, so a lowercase x matches X.
        assertTrue(IdCardValidator.isBlockedId("11010120000229123x", list("11010120000229123X")));
        // A valid ID that is not on the list is not blocked.
        assertFalse(IdCardValidator.isBlockedId("110101199003071233", list("440304200808150010")));
    }

    @Test
    public void invalidIdsAreNeverBlocked() {
        // wrong check digit, 30 February, 29 February of 1999, a letter in a 15-character ID, null
        assertFalse(IdCardValidator.isBlockedId("110101199003071234", list("110101199003071234")));
        assertFalse(IdCardValidator.isBlockedId("110101199002301236", list("110101199002301236")));
        assertFalse(IdCardValidator.isBlockedId("11010119990229123X", list("11010119990229123X")));
        assertFalse(IdCardValidator.isBlockedId("11010190030712X", list("11010190030712X")));
        // A null ID returns false instead of throwing.
        assertFalse(IdCardValidator.isBlockedId(null, Collections.singletonList("1")));
    }
}
