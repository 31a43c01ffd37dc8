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
import java.util.Locale;

public class AppAbiDetector {
    /**
     * MAX_VALUE means not yet computed and -1 means detection failed. Both results are cached for
     * the process, failures included.
     */
    private static int cachedNativeLibAbi = Integer.MAX_VALUE;
    private static int cachedLibAbi = Integer.MAX_VALUE;

    /**
     * Returns the machine field read from the ELF header of an app native library, or throws when
     * no library can be read.
     */
    public int resolveEabi() {
        File file;
        int abi;
        if (Integer.MAX_VALUE == cachedNativeLibAbi) {
            File file2 = null;
            File file3 = new File(Utils.getApp().getApplicationInfo().nativeLibraryDir);
            if (file3.isDirectory()) {
                File[] files = file3.listFiles();
                if (files != null) {
                    ArrayList list = new ArrayList();
                    for (File file4 : files) {
                        if (file4.isFile()) {
                            list.add(file4);
                        }
                    }
                    if (list.size() > 0) {
                        // The largest library in nativeLibraryDir is the one probed.
                        Collections.sort(list, new LargestFileComparator());
                        file = (File) list.get(0);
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
                    String str = (String) findLibrary.invoke(Utils.getApp().getClassLoader(), "c");
                    if (str != null) {
                        file2 = new File((String) str);
                    }
                    file = file2;
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    e.toString();
                    e.printStackTrace();
                }
            }
            if (file != null) {
                file.getAbsolutePath();
                try {
                    byte[] header = new byte[32];
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // A short read counts as not ELF, since bytes 18 and 19 would be missing.
                    int i = fileInputStream.read(header, 0, 32);
                    fileInputStream.close();
                    // ELF magic, then e_machine at offset 18
                    if (i == 32 && header[0] == Byte.MAX_VALUE && header[1] == 69 && header[2] == 76 && header[3] == 70) {
                        // The formatted string is not kept.
                        String.format(Locale.getDefault(), "0x%02x, 0x%02x", Byte.valueOf(header[18]), Byte.valueOf(header[19]));
                        abi = ByteUtils.bytesToInt(new byte[]{header[18], header[19], 0, 0});
                    } else {
                        abi = -1;
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                    abi = -1;
                }
            } else {
                abi = -1;
            }
            cachedNativeLibAbi = abi;
        }
        int result = cachedNativeLibAbi;
        // This second probe runs only when the first one gave -1, and it caches its result
        // separately.
        if (result == -1) {
            if (Integer.MAX_VALUE == cachedLibAbi) {
                try {
                    int abi2 = -1;
                    Method findLibrary2 = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                    findLibrary2.setAccessible(true);
                    String str2 = (String) findLibrary2.invoke(Utils.getApp().getClassLoader(), "c");
                    if (str2 != null) {
                        File file5 = new File((String) str2);
                        // Unlike the first probe, this one checks that the path exists and is a
                        // file before opening it.
                        if (file5.exists() && file5.isFile()) {
                            byte[] header2 = new byte[32];
                            FileInputStream fileInputStream2 = new FileInputStream(file5);
                            int i2 = fileInputStream2.read(header2, 0, 32);
                            fileInputStream2.close();
                            if (i2 == 32 && header2[0] == Byte.MAX_VALUE && header2[1] == 69 && header2[2] == 76 && header2[3] == 70) {
                                cachedLibAbi = ByteUtils.bytesToInt(new byte[]{header2[18], header2[19], 0, 0});
                            } else {
                                cachedLibAbi = abi2;
                            }
                        } else {
                            cachedLibAbi = abi2;
                        }
                    } else {
                        cachedLibAbi = abi2;
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | IOException e3) {
                    e3.toString();
                    e3.printStackTrace();
                    cachedLibAbi = -1;
                }
            }
            result = cachedLibAbi;
        }
        if (result == -1) {
            // Reached only when both probes failed; every later call throws this again because -1
            // stays cached.
            throw new IllegalStateException("can not identify app eabi");
        }
        return result;
    }
}
