/*
 * Gson model for the other_api block, exposing the assistant download URL and the plug-in update
 * URL as public fields that are null when their keys are absent.
 */
package com.teltavel.plugin.main.logic.model;

import com.google.gson.annotations.SerializedName;

public class OtherApi {

  @SerializedName("assistant_download_url")
  public String assistantAppDownloadUrl;
  @SerializedName("plugin_update_url")
  public String pluginAppDigestUrl;

  /**
   * Prints both URLs, printing null for any key missing from the JSON.
   */
  @Override
  public String toString() {
    return "OtherApi{" +
            "pluginAppDigestUrl='" + pluginAppDigestUrl + '\'' +
            ", assistantAppDownloadUrl='" + assistantAppDownloadUrl + '\'' +
            '}';
  }
}
