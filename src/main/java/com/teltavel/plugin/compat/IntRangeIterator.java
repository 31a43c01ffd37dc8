/*
 * Iterates ints from first toward last by step for Kotlin's IntIterator. The range is empty when a
 * positive step has first above last, or a non-positive step has first below last.
 */
package com.teltavel.plugin.compat;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends IntIterator {
    private final int step;
    private int next;
    private final int last;
    private boolean hasNext;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;

        this.hasNext = step > 0 ? first <= last : first >= last;
        this.next = this.hasNext ? first : this.last;
    }

    /**
     * Iteration ends after returning a value equal to last: first 1, last 7, step 3 yields 1, 4
     * and 7. An empty range starts with next equal to last and hasNext false, so the first call
     * throws NoSuchElementException.
     */
    @Override
    public int nextInt() {
        int i = this.next;
        if (i == this.last) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
        } else {
            this.next = this.step + i;
        }
        return i;
    }


    @Override
    public boolean hasNext() {
        return this.hasNext;
    }
}
