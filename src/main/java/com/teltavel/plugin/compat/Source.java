/*
 * A pull interface for bytes: it reads into a Buffer, exposes a Timeout and closes without a
 * checked exception.
 */
package com.teltavel.plugin.compat;

import java.io.Closeable;

/**
 * Supplies bytes into a Buffer.
 */
public interface Source extends Closeable {
    /**
     * Moves at least one and at most byteCount bytes into sink and returns how many, or -1 at the
     * end of the source.
     */
    long read(Buffer sink, long byteCount);

    Timeout timeout();

    @Override
    void close();
}
