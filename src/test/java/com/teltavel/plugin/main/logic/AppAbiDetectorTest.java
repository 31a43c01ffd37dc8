/*
 * Tests how AppAbiDetector.resolveEabi finds the host app's ELF machine number. It takes the
 * number from the largest library in nativeLibraryDir. When that folder holds no ELF file, it
 * falls back to the library the app's class loader finds under the name "c". With no ELF file
 * found at all, it throws IllegalStateException. The @Before method resets the detector's static
 * caches by reflection, because every test shares one process.
 */
package com.teltavel.plugin.main.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppAbiDetectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The detector caches its answer for the process; each test starts it afresh. */
    @Before
    public void clearCache() throws Exception {
        // Writes Integer.MAX_VALUE into both static int fields; the tests rely on that value
        // making the next resolveEabi probe again. A renamed field makes getDeclaredField throw
        // NoSuchFieldException, which fails every test.
        for (String name : new String[]{"cachedNativeLibAbi", "cachedLibAbi"}) {
            Field field = AppAbiDetector.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(null, Integer.MAX_VALUE);
        }
    }

    /**
     * size must be at least 19, because byte 18 is written even for non-ELF files. That lets
     * noElfFileThrows show that a machine byte without the magic is ignored.
     */
    static void writeLibrary(File file, int machine, int size, boolean elf) throws IOException {
        byte[] bytes = new byte[size];
        if (elf) {
            bytes[0] = 0x7f;
            bytes[1] = 'E';
            bytes[2] = 'L';
            bytes[3] = 'F';
        }
        bytes[18] = (byte) machine;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    @Test
    public void largestLibraryGivesTheMachine() throws IOException {
        File libDir = tmp.newFolder("lib");
        writeLibrary(new File(libDir, "libsmall.so"), 183, 64, true);
        writeLibrary(new File(libDir, "libgame.so"), 62, 4096, true);
        Utils.getApp().getApplicationInfo().nativeLibraryDir = libDir.getPath();

        // The 4096-byte file's 62 wins over the 64-byte file's 183.
        assertEquals(62, new AppAbiDetector().resolveEabi());
    }

    /** The app as the detector sees it, with a class loader whose findLibrary the test gives. */
    static class LoaderApp extends Application {
        private final ClassLoader loader;

        LoaderApp(Context base, ClassLoader loader) {
            attachBaseContext(base);
            this.loader = loader;
        }

        @Override
        public ClassLoader getClassLoader() {
            return loader;
        }
    }

    @Test
    public void classLoaderFindsTheLibraryTheFolderDoesNotGive() throws Exception {
        File libDir = tmp.newFolder("lib");
        File libc = tmp.newFile("libc.so");
        writeLibrary(libc, 183, 64, true);
        Application app = Utils.getApp();
        app.getApplicationInfo().nativeLibraryDir = libDir.getPath();
        // Only the name "c" resolves, to the temporary libc.so; every other name gives null.
        ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected String findLibrary(String name) {
                return "c".equals(name) ? libc.getPath() : null;
            }
        };
        // Utils.getApp() now returns LoaderApp and its class loader. The finally block puts the
        // real app back so later tests are unaffected.
        ReflectionHelpers.setStaticField(Utils.class, "sApp", new LoaderApp(app, loader));
        try {
            // The lib folder is still empty here, so 183 can only come from libc.so through the
            // class loader.
            assertEquals(183, new AppAbiDetector().resolveEabi());

            // the folder's library is not ELF, so the second probe asks the class loader
            clearCache();
            // This file carries machine 40, so getting 183 proves it was passed over.
            writeLibrary(new File(libDir, "libgame.so"), 40, 64, false);
            assertEquals(183, new AppAbiDetector().resolveEabi());
        } finally {
            ReflectionHelpers.setStaticField(Utils.class, "sApp", app);
        }
    }

    @Test
    public void noElfFileThrows() throws IOException {
        File libDir = tmp.newFolder("lib");
        // The 183 in byte 18 is not taken, because the ELF magic is missing.
        writeLibrary(new File(libDir, "libgame.so"), 183, 64, false);
        Utils.getApp().getApplicationInfo().nativeLibraryDir = libDir.getPath();

        assertThrows(IllegalStateException.class, () -> new AppAbiDetector().resolveEabi());
    }
}
