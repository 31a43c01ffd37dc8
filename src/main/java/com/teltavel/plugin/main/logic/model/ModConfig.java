/*
 * Gson model for a mod list, where each entry carries a number, text, type and an enable_state
 * flag read from the JSON.
 */
package com.teltavel.plugin.main.logic.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModConfig {
  @SerializedName("mod")
  private List<ModDTO> mod;

  public List<ModDTO> getMod() {
    return mod;
  }

  public static class ModDTO {
    @SerializedName("number")
    private String number;
    @SerializedName("text")
    private String text;
    @SerializedName("type")
    private String type;
    @SerializedName("enable_state")
    private boolean enable_state;
  }
}
