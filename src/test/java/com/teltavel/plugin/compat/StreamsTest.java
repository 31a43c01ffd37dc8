/*
 * Checks the byte I/O layer: response bodies over byte arrays or sources, a source that reads an
 * InputStream into a Buffer in segment-sized pieces, Buffer's typed and UTF-8 reads, and a
 * delegating source that forwards reads, timeout and close. Each test builds its own streams.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamsTest {
    private static byte[] bytes(int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            // The cast wraps every 256 bytes, so the byte at index i always equals (byte) i.
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads until the end of the stream and returns everything read.
        in.transferTo(out);
        return out.toByteArray();
    }

    @Test
    public void responseBodyFromBytes() throws IOException {
        byte[] content = bytes(20000);
        ResponseBody body = ResponseBody.Companion.fromBytes$default(ResponseBody.Companion, content, null, 1);
        // The length is known up front from the array.
        assertEquals(20000, body.contentLength());
        assertArrayEquals(content, readAll(body.byteStream()));

        ResponseBody empty = ResponseBody.Companion.fromBytes$default(ResponseBody.Companion, new byte[0], null, 1);
        assertEquals(0, empty.contentLength());
        // An empty body reaches the end of the stream at once.
        assertEquals(-1, empty.byteStream().read());
    }

    @Test
    public void closingABodyClosesItsSource() {
        boolean[] closed = {false};
        Buffer source = new Buffer() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        // Closing the body closes the source passed to it.
        new SourceResponseBody(source, null, 0).close();
        assertTrue(closed[0]);
    }

    @Test
    public void inputStreamSourceFillsOneSegmentARead() {
        InputStreamSource source = new InputStreamSource(new ByteArrayInputStream(bytes(20000)), new Timeout());
        Buffer sink = new Buffer();
        // Each read moves at most 8192 bytes whatever count is asked for, so 20000 bytes take 8192
        // + 8192 + 3616, then -1 at the end.
        assertEquals(8192, source.read(sink, 100000));
        assertEquals(8192, source.read(sink, 100000));
        assertEquals(3616, source.read(sink, 100000));
        assertEquals(-1, source.read(sink, 100000));
        assertEquals(20000, sink.size());
        assertArrayEquals(bytes(20000), sink.readByteArray(20000));
        // A negative count is refused even after the end of the stream.
        assertThrows(IllegalArgumentException.class, () -> source.read(sink, -1));
    }

    @Test
    public void bufferReadsWhatWasWritten() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(raw);
        // DataOutputStream writes big-endian, which the Buffer's reads must match.
        data.writeByte(-2);
        data.writeShort(-300);
        data.writeInt(123456789);
        data.write("héllo\nworld\r\ntail".getBytes(StandardCharsets.UTF_8));
        data.write(bytes(9000));
        Buffer buffer = new Buffer().write(raw.toByteArray());

        assertEquals(-2, buffer.readByte());
        assertEquals(-300, buffer.readShort());
        assertEquals(123456789, buffer.readInt());
        // é takes two bytes in UTF-8, so the first three bytes are "hé"; peek leaves them in the
        // buffer.
        assertEquals("hé", buffer.peek(3).utf8());
        assertEquals("héllo", buffer.readUtf8Line());
        // Lines end at \n or \r\n, and the line ending is dropped.
        assertEquals("world", buffer.readUtf8Line());
        assertEquals("ta", buffer.readUtf8(2));
        // After "ta", the 2 bytes of "il" and the 9000 bytes remain, exactly 9002; skipping 8002
        // leaves the last 1000, starting at (byte) 8000.
        buffer.require(9002);
        buffer.skip(8002);
        assertEquals(1000, buffer.bytesAvailable());
        byte[] rest = readAll(buffer.inputStream());
        assertEquals(1000, rest.length);
        assertEquals((byte) 8000, rest[0]);
        // Once exhausted, readUtf8Line returns null rather than throwing, while the reads below
        // throw EOFException.
        assertTrue(buffer.exhausted());
        assertNull(buffer.readUtf8Line());

        assertThrows(EOFException.class, buffer::readByte);
        assertThrows(EOFException.class, buffer::readInt);
        assertThrows(EOFException.class, () -> buffer.skip(1));
        assertThrows(EOFException.class, () -> buffer.peek(1));
    }

    @Test
    public void delegatingSourceSeesTheBytesAndForwards() {
        boolean[] closed = {false};
        InputStream in = new ByteArrayInputStream(bytes(100)) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        Timeout timeout = new Timeout();
        long[] seen = {0};
        // The subclass counts the bytes each read passes on, leaving out the -1 at the end.
        DelegatingSource counting = new DelegatingSource(new InputStreamSource(in, timeout)) {
            @Override
            public long read(Buffer sink, long byteCount) {
                long read = super.read(sink, byteCount);
                seen[0] += Math.max(read, 0);
                return read;
            }
        };
        Buffer sink = new Buffer();
        // Reads in steps of at most 30 until the end: 30, 30, 30 and 10, then -1.
        while (counting.read(sink, 30) != -1) {
        }
        assertEquals(100, seen[0]);
        assertEquals(100, sink.size());
        // timeout and close both go through to the wrapped source and its stream.
        assertSame(timeout, counting.timeout());
        counting.close();
        assertTrue(closed[0]);
    }
}
