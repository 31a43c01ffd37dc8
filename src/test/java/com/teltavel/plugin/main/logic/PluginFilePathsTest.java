/*
 * Tests that PluginFilePaths maps an ELF machine number to a native library's entry name in the
 * APK: 183 to lib/arm64-v8a/, 62 to lib/x86_64/, and any other number, such as 8, to
 * UnsupportedOperationException. The results are entry names, not paths under the constructor's
 * root folders.
 */
package com.teltavel.plugin.main.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class PluginFilePathsTest {
    private final PluginFilePaths paths = new PluginFilePaths("root", "root/cache", "plugin.apk", "root/lib");

    @Test
    public void nativeLibraryPathsFollowTheArch() {
        assertEquals("lib/arm64-v8a/libmmkv.so", paths.getMmkvLibPath(183));
        assertEquals("lib/arm64-v8a/libsls_producer.so", paths.getProducerLibPath(183));
        assertEquals("lib/x86_64/libmmkv.so", paths.getMmkvLibPath(62));
    }

    @Test
    public void unknownArchThrows() {
        assertThrows(UnsupportedOperationException.class, () -> paths.getMmkvLibPath(8));
    }
}
