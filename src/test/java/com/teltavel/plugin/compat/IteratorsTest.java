/*
 * Checks the int range and array iterators at their ends, and the text that LambdaBase and
 * UnitObject produce.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class IteratorsTest {
    @Test
    public void intRangeStepsToItsLastValue() {
        // The range includes its end: from 1 in steps of 3 it yields 1, 4, 7, and the next step to
        // 10 would pass 7.
        IntRangeIterator range = new IntRangeIterator(1, 7, 3);
        List<Integer> values = new ArrayList<>();
        while (range.hasNext()) {
            values.add(range.nextInt());
        }
        assertEquals(List.of(1, 4, 7), values);
        assertThrows(NoSuchElementException.class, range::nextInt);
        // A start above the end gives an empty range.
        assertFalse(new IntRangeIterator(5, 1, 1).hasNext());
    }

    @Test
    public void arrayIteratorIsReadOnlyAndStopsAtTheEnd() {
        ArrayIterator<String> it = new ArrayIterator<>(new String[]{"a", "b"});
        assertEquals("a", it.next());
        assertEquals("b", it.next());
        assertThrows(NoSuchElementException.class, it::next);
        // Once the array is used up, hasNext stays false and remove is not supported.
        assertFalse(it.hasNext());
        assertThrows(UnsupportedOperationException.class, it::remove);
    }

    /**
     * A one-argument lambda whose invoke method gives the parameter and return types used in its
     * text.
     */
    static class Length extends LambdaBase {
        Length() {
            super(1);
        }

        public Integer invoke(String text) {
            return text.length();
        }
    }

    @Test
    public void lambdaTextIsItsSignature() {
        // The text lists the parameter types in brackets, then an arrow and the return type.
        assertEquals("(java.lang.String) -> java.lang.Integer", new Length().toString());
        assertEquals("kotlin.Unit", UnitObject.INSTANCE.toString());
    }
}
