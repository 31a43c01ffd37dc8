/*
 * Gson model of the digest response: the list under apk_digest_list holds one package name and
 * version text per plug-in package.
 */
package com.teltavel.plugin.main.logic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The plugin digest list: the newest version of each plug-in package.
 */
public class PluginAppDigest {
  @SerializedName("apk_digest_list")
  public List<ApkDigest> apkDigestList;

  public static class ApkDigest {
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("version")
    public String version;
  }
}
