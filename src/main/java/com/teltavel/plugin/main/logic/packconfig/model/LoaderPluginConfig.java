/*
 * Gson-bound description of the loader plugin: its package, version and source, plus a list of
 * local plugins. Each local plugin carries its own package, version, priority, source and
 * async-load flag, and only toString reads the fields here.
 */
package com.teltavel.plugin.main.logic.packconfig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoaderPluginConfig {
    @SerializedName("packageName")
    private String packageName;

    @SerializedName("versionName")
    private String versionName;

    @SerializedName("source")
    private String source;

    /**
     * Filled from the JSON key localPlugin, not localPluginList; it stays null when that key is
     * absent, and toString then prints null.
     */
    @SerializedName("localPlugin")
    private List<LocalPlugin> localPluginList;

    @Override
    public String toString() {
        return "LoaderPluginConfig{" +
                "packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", source='" + source + '\'' +
                ", localPluginList=" + localPluginList +
                '}';
    }

    public static class LocalPlugin {
        @SerializedName("packageName")
        public String packageName;
        @SerializedName("versionName")
        public String versionName;
        @SerializedName("priority")
        public int priority;
        @SerializedName("source")
        public String source;
        @SerializedName("loadAsyn")
        public boolean loadAsyn;
    }
}
