/*
 * Adapts a java.io InputStream to the Source interface, filling a Buffer's segments straight from
 * the stream. Each read checks the Timeout deadline, copies into the free tail space of one sink
 * segment, and raises the segment limit and the buffer size by the same count. IOExceptions from
 * the stream, and AssertionErrors that PlatformUtil marks as socket assertions, leave read and
 * close unchecked.
 */
package com.teltavel.plugin.compat;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.InputStream;

final class InputStreamSource implements Source {

    private final InputStream input;

    private final Timeout timeout;

    public InputStreamSource(InputStream inputStream, Timeout timeout) {
        Intrinsics.checkNotNullParameter(inputStream, "input");
        Intrinsics.checkNotNullParameter(timeout, "timeout");
        this.input = inputStream;
        this.timeout = timeout;
    }

    @Override
    public Timeout timeout() {
        return this.timeout;
    }

    @Override
    public void close() {
        try {
            this.input.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public String toString() {
        return "source(" + this.input + ')';
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        try {
            Intrinsics.checkNotNullParameter(sink, "sink");
            // Zero returns before the deadline check, so a zero-byte request succeeds even after
            // the deadline has passed.
            if (byteCount == 0) {
                return 0L;
            }
            if (byteCount < 0) {
                throw new IllegalArgumentException("byteCount < 0: " + byteCount);
            }
            try {
                this.timeout.checkDeadline();
                Segment segment = sink.writableSegment(1);
                // Copies no more than the caller asked for and no more than the segment's free
                // space, so one call can return fewer bytes than byteCount.
                int maxToCopy = (int) Math.min(byteCount, Segment.SIZE - segment.limit);
                int bytesRead = this.input.read(segment.data, segment.limit, maxToCopy);
                if (bytesRead == -1) {
                    // A segment that still holds unread data is kept; only an empty one is
                    // unlinked from the head and recycled, so the buffer is not left with an empty
                    // segment.
                    if (segment.pos != segment.limit) {
                        return -1L;
                    }
                    sink.head = segment.pop();
                    SegmentPool.INSTANCE.recycle(segment);
                    return -1L;
                }
                // Limit and size must rise together to keep the buffer's total equal to the bytes
                // held in its segments.
                segment.limit += bytesRead;
                sink.setSize(sink.size() + ((long) bytesRead));
                return (long) bytesRead;
            } catch (AssertionError e) {
                if (PlatformUtil.isSocketAssertion(e)) {
                    throw new IOException(e);
                }
                throw e;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, and the return type only lets
        // callers write throw so the compiler sees that branch end.
        throw (T) thrown;
    }
}
