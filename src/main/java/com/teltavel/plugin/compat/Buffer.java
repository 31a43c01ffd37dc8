/*
 * An in-memory byte queue whose segments form a circular doubly linked list from head, with
 * head.prev as the tail. write appends into the tail and takes new segments from the shared
 * SegmentPool. Every read goes through readByteArray and copyOut, which consume from the head and
 * return emptied segments to the pool, with size tracking the byte count throughout. It also
 * serves an InputStream view, and peek copies bytes without consuming them.
 */
package com.teltavel.plugin.compat;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Bytes held in a list of segments: writes fill the tail, reads consume from the head, and
 * segments that are emptied go back to the pool.
 */
public class Buffer implements ByteSource {
    /**
     * Null when the buffer has never held data or has been drained. Otherwise it is the first
     * segment of the ring.
     */
    Segment head;
    /**
     * Total readable bytes over all segments; writes add to it and consuming reads subtract.
     */
    private long size;

    public long size() {
        return size;
    }

    /**
     * Package code that moves segments directly must keep size in step, or require and the reads
     * misjudge what is held.
     */
    void setSize(long size) {
        this.size = size;
    }

    /**
     * Returns the tail segment when it has minCapacity free bytes, else a new tail.
     */
    Segment writableSegment(int minCapacity) {
        // The first write builds a one-segment ring that points to itself both ways.
        if (head == null) {
            head = SegmentPool.INSTANCE.take();
            head.next = head;
            head.prev = head;
            return head;
        }
        Segment tail = head.prev;
        // Example: a tail at limit SIZE-1 still takes minCapacity 1 and is reused; at limit SIZE a
        // new segment is pushed after it and becomes the tail.
        if (tail.limit + minCapacity > Segment.SIZE) {
            tail = tail.push(SegmentPool.INSTANCE.take());
        }
        return tail;
    }

    public Buffer write(byte[] source) {
        int offset = 0;
        while (offset < source.length) {
            Segment tail = writableSegment(1);
            // Each round copies only what fits in the tail. A source of SIZE+10 bytes into an
            // empty buffer fills one segment and puts 10 bytes in the next. An empty source adds
            // no segment.
            int count = Math.min(source.length - offset, Segment.SIZE - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, count);
            tail.limit += count;
            offset += count;
            size += count;
        }
        return this;
    }

    /**
     * Copies byteCount bytes from the head on into target, consuming them only when consume is set.
     */
    private void copyOut(byte[] target, int byteCount, boolean consume) {
        // Returning early here means an empty buffer's null head is never touched.
        if (byteCount == 0) {
            return;
        }
        // Does no bounds check itself: callers first confirm byteCount <= size through require.
        Segment segment = head;
        int pos = segment.pos;
        for (int done = 0; done < byteCount; ) {
            // Without consuming, a used-up segment is left as it is and the walk moves on to the
            // next one in the ring.
            if (pos == segment.limit) {
                segment = segment.next;
                pos = segment.pos;
            }
            int count = Math.min(byteCount - done, segment.limit - pos);
            System.arraycopy(segment.data, pos, target, done, count);
            done += count;
            pos += count;
            if (consume) {
                // Advancing the segment's own pos is what removes the bytes for later reads.
                segment.pos = pos;
                size -= count;
                if (pos == segment.limit) {
                    // pop unlinks the emptied segment and returns the new head, which is null when
                    // it was the last. The segment then goes back to the pool.
                    head = segment.pop();
                    SegmentPool.INSTANCE.recycle(segment);
                    segment = head;
                    pos = head == null ? 0 : head.pos;
                }
            }
        }
    }

    @Override
    public Buffer buffer() {
        return this;
    }

    @Override
    public boolean exhausted() {
        return size == 0;
    }

    @Override
    public void require(long byteCount) throws EOFException {
        if (size < byteCount) {
            throw new EOFException("needed " + byteCount + " bytes, have " + size);
        }
    }

    @Override
    public void skip(long byteCount) throws EOFException {
        require(byteCount);
        while (byteCount > 0) {
            // Skips at most the head segment's bytes per round and lets copyOut do the unlinking
            // and pooling. skip(10) with 4 bytes in the head and 6 in the next takes 4, then 6.
            int count = (int) Math.min(byteCount, head.limit - head.pos);
            copyOut(new byte[count], count, true);
            byteCount -= count;
        }
    }

    @Override
    public byte readByte() {
        return readByteArray(1)[0];
    }

    @Override
    public short readShort() {
        byte[] bytes = readByteArray(2);
        // Big-endian: 0x01, 0x02 gives 258. Masking with 0xff stops negative bytes from
        // sign-extending.
        return (short) ((bytes[0] & 0xff) << 8 | (bytes[1] & 0xff));
    }

    @Override
    public int readInt() {
        byte[] bytes = readByteArray(4);
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }

    @Override
    public String readUtf8(long byteCount) throws EOFException {
        require(byteCount);
        return new String(readByteArray(byteCount), StandardCharsets.UTF_8);
    }

    /**
     * Throws EOFException, undeclared, when fewer than byteCount bytes are held.
     */
    @Override
    public byte[] readByteArray(long byteCount) {
        try {
            require(byteCount);
        } catch (EOFException e) {
            // sneakyThrow rethrows the checked EOFException unwrapped, even though this signature
            // declares none.
            throw sneakyThrow(e);
        }
        // byteCount must fit in an int for this cast to keep its value.
        byte[] result = new byte[(int) byteCount];
        copyOut(result, result.length, true);
        return result;
    }

    /**
     * Reads up to the next "\n" or "\r\n", which is dropped, or the rest when there is none; null
     * when the buffer is empty.
     */
    @Override
    public String readUtf8Line() throws EOFException {
        if (size == 0) {
            return null;
        }
        // The offset is counted from the first readable byte, so it equals the line length without
        // the "\n".
        long newline = indexOf((byte) '\n');
        if (newline == -1) {
            return readUtf8(size);
        }
        // Consumes through the "\n" and then drops it, plus a "\r" right before it: "ab\r\n" gives
        // "ab".
        byte[] line = readByteArray(newline + 1);
        int length = line.length - 1;
        if (length > 0 && line[length - 1] == '\r') {
            length--;
        }
        return new String(line, 0, length, StandardCharsets.UTF_8);
    }

    /**
     * Scans the ring once from head and returns the offset among readable bytes. It needs a
     * non-null head, which readUtf8Line ensures by checking size first.
     */
    private long indexOf(byte b) {
        long offset = 0;
        Segment segment = head;
        do {
            for (int i = segment.pos; i < segment.limit; i++, offset++) {
                if (segment.data[i] == b) {
                    return offset;
                }
            }
            segment = segment.next;
        } while (segment != head);
        return -1;
    }

    @Override
    public InputStream inputStream() {
        return new InputStream() {
            @Override
            public int read() {
                // & 0xff maps the byte to 0-255 as InputStream requires; -1 marks the end once the
                // buffer is empty.
                return size > 0 ? readByte() & 0xff : -1;
            }

            @Override
            public int read(byte[] target, int offset, int byteCount) {
                if (size == 0) {
                    return -1;
                }
                // Returns fewer bytes than asked when fewer are held.
                byte[] bytes = readByteArray(Math.min(byteCount, size));
                System.arraycopy(bytes, 0, target, offset, bytes.length);
                return bytes.length;
            }

            @Override
            public int available() {
                // Capped because available returns an int.
                return (int) Math.min(size, Integer.MAX_VALUE);
            }
        };
    }

    @Override
    public long bytesAvailable() {
        return size;
    }

    @Override
    public ByteString peek(long byteCount) throws EOFException {
        require(byteCount);
        byte[] bytes = new byte[(int) byteCount];
        // With consume false, pos and size are untouched, so the same bytes stay for the next
        // read.
        copyOut(bytes, bytes.length, false);
        return new ByteString(bytes);
    }

    @Override
    public long remaining() {
        return size;
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        if (size == 0) {
            return -1;
        }
        long count = Math.min(byteCount, size);
        // Moves the bytes by copying out and appending; the sink may take new segments from the
        // pool.
        sink.write(readByteArray(count));
        return count;
    }

    @Override
    public int read(ByteBuffer target) {
        if (size == 0) {
            return -1;
        }
        // Bounded by both the target's free space and the bytes held.
        byte[] bytes = readByteArray(Math.min(target.remaining(), size));
        target.put(bytes);
        return bytes.length;
    }

    @Override
    public Timeout timeout() {
        return new Timeout();
    }

    @Override
    public boolean isOpen() {
        // Always open, and close does nothing, so the buffer stays readable after close.
        return true;
    }

    @Override
    public void close() {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
