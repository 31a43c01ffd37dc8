/*
 * Gson-bound pair of directory strings, one base and one for modules, with no getters; the shown
 * code reads them only in toString, which prints both even when null.
 */
package com.teltavel.plugin.main.logic.packconfig.model;

import com.google.gson.annotations.SerializedName;

public class DirConfig {
    /**
     * 基础目录
     */
    @SerializedName("baseDir")
    private String baseDir;

    /**
     * 插件目录
     */
    @SerializedName("modulesDir")
    private String modulesDir;

    @Override
    public String toString() {
        return "DirConfig{" +
                "baseDir='" + baseDir + '\'' +
                ", modulesDir='" + modulesDir + '\'' +
                '}';
    }
}
