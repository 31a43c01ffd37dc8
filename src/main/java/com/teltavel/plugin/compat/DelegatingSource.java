/*
 * Wraps another Source and forwards timeout, close and read to it, so a subclass can override only
 * the calls it needs to change.
 */
package com.teltavel.plugin.compat;

import kotlin.jvm.internal.Intrinsics;

public abstract class DelegatingSource implements Source {
    private final Source source;

    /**
     * Throws at once on a null delegate, so every forwarding call can use the field without
     * checking it.
     */
    public DelegatingSource(Source delegate) {
        Intrinsics.checkParameterIsNotNull(delegate, "delegate");
        this.source = delegate;
    }

    @Override
    public Timeout timeout() {
        return this.source.timeout();
    }

    @Override
    public void close() {
        this.source.close();
    }

    @Override
    public String toString() {
        // Prints the subclass's simple name followed by the wrapped source.
        return getClass().getSimpleName() + "(" + this.source + ")";
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        Intrinsics.checkParameterIsNotNull(sink, "sink");
        return this.source.read(sink, byteCount);
    }

    public final Source getSource() {
        return this.source;
    }
}
