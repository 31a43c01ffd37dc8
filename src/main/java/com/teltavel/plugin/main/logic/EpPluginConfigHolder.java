/*
 * Keeps the plugin config most recently passed to setConfig and answers update and anti-addiction
 * questions from it. The config stays null until setConfig is called, and the getters treat that
 * case differently: the two update flags return false, the anti-addiction lookups catch the
 * NullPointerException and return null or false, and the text, tips and URL getters let it
 * propagate.
 */
package com.teltavel.plugin.main.logic;

import com.teltavel.plugin.main.logic.model.AntiAddictionSetting;
import com.teltavel.plugin.main.logic.model.EpPluginConfig;

public class EpPluginConfigHolder {
    private EpPluginConfig config;
    private PluginUpdateChecker updateChecker;

    public String getAntiAddictionText() {
        // Throws NullPointerException when no config has been set or the config has no
        // anti-addiction setting.
        return this.config.getAntiAddictionSetting().getStatus();
    }

    public AntiAddictionSetting getAntiAddictionSetting() {
        try {
            return this.config.getAntiAddictionSetting();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getForceUpdateTips() {
        return this.config.getForceUpdateTips();
    }

    public String getAssistantAppDownloadUrl() {
        return this.config.getOtherApi().assistantAppDownloadUrl;
    }

    public String getPluginAppDigestUrl() {
        return this.config.getOtherApi().pluginAppDigestUrl;
    }

    public PluginUpdateChecker getUpdateChecker() {
        // Created on the first request and reused by later calls.
        if (this.updateChecker == null) {
            this.updateChecker = new PluginUpdateChecker();
        }
        return this.updateChecker;
    }

    public String getToastUpdateTips() {
        return this.config.getToastUpdateTips();
    }

    public boolean isConfigMissing() {
        return this.config == null;
    }

    public boolean isForceUpdate() {
        EpPluginConfig epPluginConfig = this.config;
        if (epPluginConfig == null) {
            return false;
        }
        return epPluginConfig.isForceUpdate();
    }

    public boolean isToastUpdate() {
        EpPluginConfig epPluginConfig = this.config;
        if (epPluginConfig == null) {
            return false;
        }
        return epPluginConfig.isToastUpdate();
    }

    public boolean isMinorRestricted() {
        try {
            // Returns false, after printing the trace, when the config or its anti-addiction
            // setting is null; isPlayTimeLimited does the same for the other switch.
            return this.config.getAntiAddictionSetting().isGlobalOnOff();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isPlayTimeLimited() {
        try {
            return this.config.getAntiAddictionSetting().isOnOff();
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setConfig(EpPluginConfig config) {
        this.config = config;
    }
}
