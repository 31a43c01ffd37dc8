/*
 * Loads a whole asset as UTF-8 text. The stream is closed in every case, and any read failure
 * becomes null.
 */
package com.teltavel.plugin.compat;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

class AssetTextReader {
    /**
     * The asset's UTF-8 text, or null when it is missing or cannot be read.
     */
    String read(AssetManager assets, String path) {
        try (InputStream in = assets.open(path)) {
            // The entire asset is held in memory at once, which suits small files.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
