/*
 * Gson-bound holder of dialog window type codes that exposes only second_type; the first_type and
 * second_type initializers stay in place whenever their JSON keys are absent.
 */
package com.teltavel.plugin.main.logic.packconfig.model;

import com.google.gson.annotations.SerializedName;

public class DialogWinTypeConfig {
    @SerializedName("type")
    private int type;

    @SerializedName("first_type")
    private int first_type = 1000;

    @SerializedName("second_type")
    private int second_type = 1002;

    public int getSecondType() {
        return second_type;
    }

    @Override
    public String toString() {
        // Prints first_type and second_type but not type.
        return "DialogWinTypeConfig{" +
                "first_type= '" + first_type + '\'' +
                ", second_type= '" + second_type + '}';
    }
}
