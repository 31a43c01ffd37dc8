/*
 * Finds the ELF machine field of the app's native code and caches it in two static fields. The
 * first pass takes the largest regular file in nativeLibraryDir, or else the path
 * ClassLoader.findLibrary gives for "c", and reads its 32-byte header. Only if that pass yields -1
 * does a second pass, with its own cache, ask findLibrary again and check that the path is an
 * existing file. A -1 from both passes ends in IllegalStateException, and because -1 is cached
 * too, later calls throw again without rescanning.
 */
package com.teltavel.plugin.main.logic;

import com.blankj.utilcode.util.Utils;
import com.teltavel.plugin.compat.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

public class AppAbiDetector {
    /**
     * Integer.MAX_VALUE marks not yet computed, -1 marks failure, and any other value is the
     * decoded machine field; the same holds for cachedLibAbi.
     */
    private static int cachedNativeLibAbi = Integer.MAX_VALUE;
    private static int cachedLibAbi = Integer.MAX_VALUE;

    public int resolveEabi() {
        File file;
        int abi;
        if (Integer.MAX_VALUE == cachedNativeLibAbi) {
            File nativeLibDir = new File(Utils.getApp().getApplicationInfo().nativeLibraryDir);
            if (nativeLibDir.isDirectory()) {
                File[] files = nativeLibDir.listFiles();
                if (files != null) {
                    ArrayList<File> list = new ArrayList<>();
                    for (File candidate : files) {
                        if (candidate.isFile()) {
                            list.add(candidate);
                        }
                    }
                    if (list.size() > 0) {
                        // Largest first picks the biggest library; of a 2 MB and a 40 KB file, the
                        // 2 MB one is read.
                        Collections.sort(list, new LargestFileComparator());
                        file = list.get(0);
                    } else {
                        file = null;
                    }
                } else {
                    file = null;
                }
            } else {
                file = null;
            }
            if (file == null) {
                try {
                    // Used only when nativeLibraryDir yields no file. A reflection failure leaves
                    // file null, which gives -1.
                    // findLibrary is protected, so it is made accessible before the call.
                    Method findLibrary = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                    findLibrary.setAccessible(true);
                    String libraryPath = (String) findLibrary.invoke(Utils.getApp().getClassLoader(), "c");
                    if (libraryPath != null) {
                        file = new File(libraryPath);
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            if (file != null) {
                try {
                    byte[] header = new byte[32];
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // A short read leaves bytesRead below 32 and is treated like a non-ELF file,
                    // giving -1.
                    int bytesRead = fileInputStream.read(header, 0, 32);
                    fileInputStream.close();
                    // ELF magic, then e_machine at offset 18
                    if (bytesRead == 32 && header[0] == Byte.MAX_VALUE && header[1] == 69 && header[2] == 76 && header[3] == 70) {
                        // Bytes 18 and 19 are padded with two zero bytes, so the result depends
                        // only on the two-byte e_machine value as ByteUtils decodes it.
                        abi = ByteUtils.bytesToInt(new byte[]{header[18], header[19], 0, 0});
                    } else {
                        abi = -1;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    abi = -1;
                }
            } else {
                abi = -1;
            }
            // Caching -1 as well means the scan and reflection run at most once while this class
            // stays loaded.
            cachedNativeLibAbi = abi;
        }
        int result = cachedNativeLibAbi;
        if (result == -1) {
            // Same header test as the first pass, but a path that is missing or not a regular file
            // gives -1 before any read.
            if (Integer.MAX_VALUE == cachedLibAbi) {
                try {
                    Method findLibrary = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                    findLibrary.setAccessible(true);
                    String libraryPath = (String) findLibrary.invoke(Utils.getApp().getClassLoader(), "c");
                    if (libraryPath != null) {
                        File library = new File(libraryPath);
                        if (library.exists() && library.isFile()) {
                            byte[] header = new byte[32];
                            FileInputStream fileInputStream = new FileInputStream(library);
                            int bytesRead = fileInputStream.read(header, 0, 32);
                            fileInputStream.close();
                            if (bytesRead == 32 && header[0] == Byte.MAX_VALUE && header[1] == 69 && header[2] == 76 && header[3] == 70) {
                                cachedLibAbi = ByteUtils.bytesToInt(new byte[]{header[18], header[19], 0, 0});
                            } else {
                                cachedLibAbi = -1;
                            }
                        } else {
                            cachedLibAbi = -1;
                        }
                    } else {
                        cachedLibAbi = -1;
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | IOException e) {
                    e.printStackTrace();
                    cachedLibAbi = -1;
                }
            }
            result = cachedLibAbi;
        }
        // Only reached with -1 when both passes failed.
        if (result == -1) {
            throw new IllegalStateException("can not identify app eabi");
        }
        return result;
    }
}
