/*
 * Gson model for the plug-in's remote config: forced and prompted update flags, each with its own
 * tip text, plus the nested anti-addiction settings and the other_api URL block.
 */
package com.teltavel.plugin.main.logic.model;

import com.google.gson.annotations.SerializedName;

public class EpPluginConfig {
  /**
   * Absent keys leave the false defaults, so a config without these keys never forces or prompts
   * an update.
   */
  @SerializedName("force_update")
  private boolean forceUpdate = false;
  @SerializedName("force_update_tips")
  private String forceUpdateTips;
  @SerializedName("toast_update")
  private boolean toastUpdate = false;
  @SerializedName("toast_update_tips")
  private String toastUpdateTips;
  @SerializedName("anti_addiction")
  private AntiAddictionSetting antiAddictionSetting;
  @SerializedName("other_api")
  private OtherApi otherApi;

  public AntiAddictionSetting getAntiAddictionSetting() {
    return antiAddictionSetting;
  }

  public String getForceUpdateTips() {
    return forceUpdateTips;
  }

  public OtherApi getOtherApi() {
    return otherApi;
  }

  public String getToastUpdateTips() {
    return toastUpdateTips;
  }

  public boolean isForceUpdate() {
    return forceUpdate;
  }

  public boolean isToastUpdate() {
    return toastUpdate;
  }

  /**
   * The nested AntiAddictionSetting has no toString of its own, so it prints in Object's default
   * class@hash form.
   */
  @Override
  public String toString() {
    return "EpPluginConfig{" +
            "forceUpdate=" + forceUpdate +
            ", forceUpdateTips='" + forceUpdateTips + '\'' +
            ", toastUpdate=" + toastUpdate +
            ", toastUpdateTips='" + toastUpdateTips + '\'' +
            ", antiAddictionSetting=" + antiAddictionSetting +
            ", otherApi=" + otherApi +
            '}';
  }
}
