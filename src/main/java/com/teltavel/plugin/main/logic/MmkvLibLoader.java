/*
 * Gives MMKV a loader that ignores the requested name and always loads the native library named
 * mmkv.
 */
package com.teltavel.plugin.main.logic;

import com.tencent.mmkv.MMKV;

class MmkvLibLoader implements MMKV.LibLoader {
    MmkvLibLoader(StorageInitializer initializer) {}

    @Override
    public void loadLibrary(String libName) {
        System.loadLibrary("mmkv");
    }
}
