/*
 * An immutable ResponseBody that returns the ByteSource, media type and length it was built with,
 * and computes nothing.
 */
package com.teltavel.plugin.compat;

import okhttp3.MediaType;

/**
 * A response body read from a ByteSource whose length is known.
 */
final class SourceResponseBody extends ResponseBody {
    private final ByteSource source;
    private final MediaType contentType;
    private final long contentLength;

    SourceResponseBody(ByteSource source, MediaType contentType, long contentLength) {
        this.source = source;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    public MediaType contentType() {
        return contentType;
    }

    @Override
    public ByteSource source() {
        return source;
    }

    @Override
    public long contentLength() {
        // The length is returned as given; nothing checks it against the bytes the source holds.
        return contentLength;
    }
}
