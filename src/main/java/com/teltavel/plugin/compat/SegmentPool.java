/*
 * A process-wide free list of segments shared under one lock: take reuses a segment or makes a new
 * one, and recycle gives one back.
 */
package com.teltavel.plugin.compat;

/**
 * Keeps up to 64 KiB of unused segments so buffers can reuse them.
 */
final class SegmentPool {
    static final SegmentPool INSTANCE = new SegmentPool();
    /**
     * 8 segments of 8192 bytes make the cap of 65,536 bytes.
     */
    private static final int MAX_SEGMENTS = 8;

    private Segment free;
    private int count;

    private SegmentPool() {
    }

    synchronized Segment take() {
        Segment segment = free;
        if (segment == null) {
            return new Segment();
        }
        free = segment.next;
        segment.next = null;
        count--;
        return segment;
    }

    synchronized void recycle(Segment segment) {
        if (count == MAX_SEGMENTS) {
            // When the pool is full, the segment is simply not kept.
            return;
        }
        segment.pos = 0;
        // Reset so that a reused segment reads as empty.
        segment.limit = 0;
        segment.next = free;
        free = segment;
        count++;
    }
}
