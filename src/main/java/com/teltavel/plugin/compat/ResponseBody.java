/*
 * Abstract response body backed by a ByteSource that subclasses supply: close quietly closes that
 * source, and byteStream reads it as an InputStream. The Companion builds a body from a byte array
 * copied into a Buffer.
 */
package com.teltavel.plugin.compat;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.MediaType;

import java.io.Closeable;
import java.io.InputStream;

public abstract class ResponseBody implements Closeable {

    public static final Companion Companion = new Companion(null);

    public abstract ByteSource source();

    @Override
    public void close() {
        Util.closeQuietly(this.source());
    }

    public final InputStream byteStream() {
        return this.source().inputStream();
    }

    public abstract long contentLength();

    public static final class Companion {

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        }

        /**
         * Writes the bytes into a new Buffer, so the content length is the array length; an
         * empty array gives 0.
         */
        public static ResponseBody fromBytes$default(Companion companion, byte[] bytes, MediaType mediaType, int mask) {
            // Bit 0 of mask set means the caller left out mediaType, so null is used instead; mask
            // 1 ignores the passed mediaType, and mask 0 keeps it.
            int defaultMask = mask & 1;
            Intrinsics.checkNotNullParameter(bytes, "$this$toResponseBody");
            Buffer buffer = new Buffer();
            buffer.write(bytes);
            long length = bytes.length;
            Intrinsics.checkNotNullParameter(buffer, "$this$asResponseBody");
            return new SourceResponseBody(buffer, defaultMask != 0 ? null : mediaType, length);
        }
    }
}
