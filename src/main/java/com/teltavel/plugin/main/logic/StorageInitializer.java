/*
 * Prepares on-device storage. It makes sure the MMKV native library file matches its entry in the
 * archive at the extra dir, then starts MMKV in an mmkv folder under the plugin root dir and
 * records whether this is the app's first start. initialize must run before isFirstStart or
 * setAntiAddictionState, because the flag starts false and the setter uses the default MMKV
 * instance.
 */
package com.teltavel.plugin.main.logic;

import com.teltavel.plugin.compat.CommonUtils;
import com.teltavel.plugin.compat.AppHolder;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StorageInitializer {
    private boolean firstStart = false;

    public void initialize() {
        int abiType = new AppAbiDetector().resolveEabi();
        PluginFilePaths filePaths = AppHolder.getInstance().getFilePaths();
        String libSoPath = filePaths.getMmkvLibPath(abiType);
        File extraPath = filePaths.getExtraDir();
        File soFile = filePaths.getMmkvLibFile();
        long size = -1;
        if (!soFile.exists() || !soFile.isFile()) {
            CommonUtils.extractZipEntry(extraPath, soFile, libSoPath);
        } else {
            // Re-extract the library when its size differs from the archived entry
            try (ZipFile zipFile = new ZipFile(extraPath)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (true) {
                    if (!entries.hasMoreElements()) {
                        break;
                    }
                    ZipEntry entry = entries.nextElement();
                    String zipName = entry.getName().replace("\\", "/");
                    // Backslashes are normalized before matching, and names containing ../ are
                    // never matched.
                    if (!zipName.contains("../") && zipName.equals(libSoPath)) {
                        size = entry.getSize();
                        break;
                    }
                }
            } catch (Exception e) {
                size = -1;
            }
            // size stays -1 when the entry is absent or the archive cannot be read, and a file
            // length is never -1, so those cases also re-extract.
            if (size != soFile.length()) {
                CommonUtils.extractZipEntry(extraPath, soFile, libSoPath);
            }
        }
        File mmkvDir = filePaths.getRootDir();
        MMKV.initialize(new File(mmkvDir, "mmkv").getAbsolutePath(), new MmkvLibLoader(this), MMKVLogLevel.LevelNone);
        // The key defaults to true, so a missing key means first start; the key is then stored as
        // false and the current network time is saved once.
        boolean firstStart = MMKV.defaultMMKV().decodeBool("appFirstStart", true);
        this.firstStart = firstStart;
        if (firstStart) {
            MMKV.defaultMMKV().encode("appFirstStart", false);
            long firstStartTime = AppHolder.getInstance().getNetworkTime().getCurrentTime();
            MMKV.defaultMMKV().encode("appFirstStartTime", firstStartTime);
        }
    }

    public void setAntiAddictionState(int state) {
        MMKV.defaultMMKV().encode("antiAddictionState", state);
    }

    public boolean isFirstStart() {
        return this.firstStart;
    }
}
