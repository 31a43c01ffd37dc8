/*
 * Wraps the bytes Buffer.peek copies out and decodes them as UTF-8 on request.
 */
package com.teltavel.plugin.compat;

import java.nio.charset.StandardCharsets;

/**
 * An immutable run of bytes.
 */
public final class ByteString {
    private final byte[] data;

    ByteString(byte[] data) {
        this.data = data;
    }

    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }
}
