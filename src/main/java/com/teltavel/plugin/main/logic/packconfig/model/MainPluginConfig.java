/*
 * Gson-bound settings for the main plugin: package and version identity, source strings, several
 * service URLs, a stealth flag and a nested activity-attach block. Callers read it through
 * getters, one of which reaches into the nested AttachActivityConfig. apkSource, configSource,
 * stealthMode, downloadAssistantUrl and antiAddictionNoticeUrl have no getter and appear only in
 * toString.
 */
package com.teltavel.plugin.main.logic.packconfig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MainPluginConfig {
    @SerializedName("packageName")
    private String packageName;

    @SerializedName("versionName")
    private String versionName;

    @SerializedName("apkSource")
    private String apkSource;

    @SerializedName("configSource")
    private String configSource;

    @SerializedName("baseUrl")
    private String baseUrl;

    @SerializedName("pluginConfigUrl")
    private String pluginConfigUrl;

    @SerializedName("networkTimeUrl")
    private String networkTimeUrl;

    @SerializedName("stealthMode")
    private boolean stealthMode;

    @SerializedName("attachActivityConfig")
    private AttachActivityConfig attachActivityConfig;

    @SerializedName("downloadAssistantUrl")
    private String downloadAssistantUrl;

    @SerializedName("jumpAssistantDownloadUrl")
    private String jumpAssistantDownloadUrl;

    @SerializedName("postRealNameDataUrl")
    private String postRealNameDataUrl;

    @SerializedName("antiAddictionNoticeUrl")
    private String antiAddictionNoticeUrl;

    @SerializedName("haloAssistantPackageName")
    private String haloAssistantPackageName;

    /**
     * Returns the nested list itself rather than a copy, so changes the caller makes show up here.
     * If the JSON lacked attachActivityConfig, that field is null and this call throws
     * NullPointerException.
     */
    public List<String> getAttachClassNames() {
        return attachActivityConfig.attachClassName;
    }

    /**
     * Non-static inner class parsed from the attachActivityConfig object; mode is parsed but has
     * no getter, while attachClassName feeds getAttachClassNames.
     */
    private class AttachActivityConfig {
        @SerializedName("mode")
        private int mode;

        @SerializedName("attachClassName")
        private List<String> attachClassName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getHaloAssistantPackageName() {
        return haloAssistantPackageName;
    }
    public String getJumpAssistantDownloadUrl() {
        return jumpAssistantDownloadUrl;
    }

    public String getNetworkTimeUrl(){
        return networkTimeUrl;
    }

    public String getPluginConfigUrl(){
        return pluginConfigUrl;
    }

    public String getPostRealNameDataUrl(){
        return postRealNameDataUrl;
    }

    /**
     * The nested attachActivityConfig prints through Object's default toString because that inner
     * class defines none, and postRealNameDataUrl does not appear in the output.
     */
    @Override
    public String toString() {
        return "MainPluginConfig{" +
                "packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", apkSource='" + apkSource + '\'' +
                ", configSource='" + configSource + '\'' +
                ", baseUrl='" + baseUrl + '\'' +
                ", pluginConfigUrl='" + pluginConfigUrl + '\'' +
                ", networkTimeUrl='" + networkTimeUrl + '\'' +
                ", stealthMode=" + stealthMode +
                ", attachActivityConfig=" + attachActivityConfig +
                ", downloadAssistantUrl='" + downloadAssistantUrl + '\'' +
                ", jumpAssistantDownloadUrl='" + jumpAssistantDownloadUrl + '\'' +
                ", antiAddictionNoticeUrl='" + antiAddictionNoticeUrl + '\'' +
                ", haloAssistantPackageName='" + haloAssistantPackageName + '\'' +
                '}';
    }
}
