/*
 * Plain data holder whose public fields are written and read directly, with no checks. androidSdk
 * is the only number; the other fields are strings and may be null.
 */
package com.teltavel.plugin.compat;

/**
 * What the event log reports about the device, the game and the plug-in.
 */
public class DeviceInfo {
    public String os;
    public String manufacturer;
    public String rom;
    public String model;
    public String androidVersion;
    public int androidSdk;
    public String androidId;
    public String systemDeviceId;
    public String packageName;
    public String appName;
    public String gamePackage;
    public String gameVersion;
    public String pluginVersion;
    public String uuid;
    public String network;
    public String macAddress;
}
