/*
 * A Callable that runs the loader's config download on whichever thread executes it and then
 * returns null.
 */
package com.teltavel.plugin.compat;

import com.teltavel.plugin.main.logic.PluginConfigLoader;

import java.util.concurrent.Callable;

/**
 * Downloads the plugin config into the disk cache in the background.
 */
class PreloadTask implements Callable<Object> {
    private final PluginConfigLoader loader;

    PreloadTask(ActivityTracker.ConfigLoadTask task, PluginConfigLoader loader) {
        this.loader = loader;
    }

    @Override
    public Object call() {
        loader.downloadConfig();
        return null;
    }
}
