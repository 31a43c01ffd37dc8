/*
 * Gson model for the anti_addiction block of the plug-in config: reminder and
 * underage-identification tips, a status string, global and local on/off flags, and a list of time
 * cycles, each holding day strings plus start and end strings.
 */
package com.teltavel.plugin.main.logic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AntiAddictionSetting {
  @SerializedName("reminder_tips")
  private String reminderTips;
  @SerializedName("status")
  private String status;
  @SerializedName("underage_identify_tips")
  private String underageIdentifyTips;
  /**
   * No default, so getCycle returns null when the JSON omits cycle.
   */
  @SerializedName("cycle")
  private List<CycleDTO> cycle;
  /**
   * Boolean flags default to false when their keys are absent.
   */
  @SerializedName("global_on_off")
  private boolean globalOnOff;
  @SerializedName("on_off")
  private boolean onOff;

  public List<CycleDTO> getCycle() {
    return cycle;
  }

  public String getReminderTips() {
    return reminderTips;
  }

  public String getStatus() {
    return status;
  }

  public String getUnderageIdentifyTips() {
    return underageIdentifyTips;
  }

  public boolean isGlobalOnOff() {
    return globalOnOff;
  }

  public boolean isOnOff() {
    return onOff;
  }

  public static class CycleDTO {
    @SerializedName("day")
    private List<String> day = new ArrayList<>();
    @SerializedName("end")
    private String end;
    @SerializedName("start")
    private String start;

    public List<String> getDay() {
      return day;
    }

    public String getEnd() {
      return end;
    }

    public String getStart() {
      return start;
    }
  }
}
