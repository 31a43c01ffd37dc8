/*
 * Root of the pack configuration that Gson builds from JSON, holding game and plugin identifiers,
 * tool, channel, version and platform strings, a mod-UI flag, and the nested directory, loader,
 * main-plugin and dialog sections. Several Java names differ from their JSON keys, so renames must
 * keep the @SerializedName values. toString calls each nested object's toString to render the
 * whole tree on one line, printing null for any section the JSON omitted.
 */
package com.teltavel.plugin.main.logic.packconfig.model;

import com.google.gson.annotations.SerializedName;

/**
 * 打包配置
 */
public class PackConfig {

    /**
     * Read from the JSON key guild; GameGuild is a non-static inner class, so it belongs to an
     * enclosing PackConfig.
     */
    @SerializedName("guild")
    public GameGuild gameGuild;

    public class GameGuild {
        @SerializedName("name")
        public String name;
        /**
         * Bound to the JSON key isUnion and false when that key is absent.
         */
        @SerializedName("isUnion")
        public boolean is_union;

        @Override
        public String toString() {
            return "GameGuild{" +
                    "is_union=" + is_union +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    @SerializedName("gameId")
    public String gameId;

    @SerializedName("pluginId")
    public String pluginId;

    /**
     * mod打包工具的版本信息
     */
    @SerializedName("toolVersion")
    public String packToolVersion;

    /**
     * The JSON keys channel, version and platform map to these longer Java names.
     */
    @SerializedName("channel")
    public String pluginAppChannel;

    @SerializedName("version")
    public String appVersion;


    @SerializedName("platform")
    public String pluginAppPlatform;

    /**
     * 目录配置
     */
    @SerializedName("dirConfig")
    public DirConfig dirConfig;

    @SerializedName("showModUI")
    public boolean showModUI;

    @SerializedName("loaderPluginConfig")
    public LoaderPluginConfig loaderPluginConfig;

    @SerializedName("mainPluginConfig")
    public MainPluginConfig mainPluginConfig;

    @SerializedName("dialogWinTypeConfig")
    public DialogWinTypeConfig dialogWinTypeConfig;


    @Override
    public String toString() {
        return "PackConfig{" +
                "gameGuild=" + gameGuild +
                ", gameId='" + gameId + '\'' +
                ", pluginId='" + pluginId + '\'' +
                ", packToolVersion='" + packToolVersion + '\'' +
                ", pluginAppChannel='" + pluginAppChannel + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", pluginAppPlatform='" + pluginAppPlatform + '\'' +
                ", dirConfig=" + dirConfig +
                ", showModUI=" + showModUI +
                ", loaderPluginConfig=" + loaderPluginConfig +
                ", mainPluginConfig=" + mainPluginConfig +
                ", dialogWinTypeConfig=" + dialogWinTypeConfig +
                '}';
    }
}
