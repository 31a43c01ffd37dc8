/*
 * Walks a fixed array front to back as a read-only iterator: hasNext compares one cursor with the
 * array length, next advances it, and remove always throws.
 */
package com.teltavel.plugin.compat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class ArrayIterator<T> implements Iterator<T>, KMappedMarker {
    private final T[] array;
    private int position = 0;

    public ArrayIterator(T[] array) {
        Intrinsics.checkParameterIsNotNull(array, "array");
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return position < array.length;
    }

    @Override
    public T next() {
        try {
            return array[position++];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Undoes the increment so that a failed call leaves the cursor at the length; with two
            // elements, position stays 2 and later calls fail the same way.
            position--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
