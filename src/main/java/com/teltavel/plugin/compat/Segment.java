/*
 * A fixed 8192-byte chunk with read and write marks, linked into a doubly linked ring through pop
 * and push.
 */
package com.teltavel.plugin.compat;

/**
 * One piece of a Buffer: bytes from pos up to limit are readable, bytes from limit up to SIZE are
 * free. Segments form a circular list, the head's prev being the tail.
 */
final class Segment {
    static final int SIZE = 8192;

    final byte[] data = new byte[SIZE];
    int pos;
    int limit;
    Segment next;
    Segment prev;

    /**
     * Takes this segment out of its list and returns the one after it, or null when it was alone.
     */
    Segment pop() {
        // For example, in a ring of A and B, A.pop() returns B and leaves B pointing at itself
        // both ways; a segment that is alone returns null.
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        // The links are cleared so the popped segment holds no references into the ring.
        next = null;
        prev = null;
        return result;
    }

    /**
     * Links segment in after this one and returns it.
     */
    Segment push(Segment segment) {
        segment.prev = this;
        segment.next = next;
        // This segment must already be in a ring, because next.prev is written here.
        next.prev = segment;
        next = segment;
        return segment;
    }
}
