/*
 * Decodes a little-endian int from the first four bytes of an array.
 */
package com.teltavel.plugin.compat;

public final class ByteUtils {
    private ByteUtils() {
    }

    /**
     * Reads the first four bytes as a little-endian int, the byte order of an ELF header.
     */
    public static int bytesToInt(byte[] bytes) {
        // Example: 0x01 0x00 0x00 0x00 gives 1. The array must hold at least four bytes.
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }
}
