/*
 * Declares a byte source that is also an NIO ReadableByteChannel. Callers check or force
 * availability with exhausted, require and skip, read fixed-width values, UTF-8 text and byte
 * arrays, peek ahead, or use an InputStream view.
 */
package com.teltavel.plugin.compat;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

public interface ByteSource extends Source, ReadableByteChannel {
    Buffer buffer();

    boolean exhausted();

    void require(long byteCount) throws EOFException;

    void skip(long byteCount) throws EOFException;

    byte readByte();

    short readShort();

    int readInt();

    String readUtf8(long byteCount) throws EOFException;

    byte[] readByteArray(long byteCount);

    String readUtf8Line() throws EOFException;

    InputStream inputStream();

    long bytesAvailable();

    ByteString peek(long byteCount) throws EOFException;

    long remaining();
}
