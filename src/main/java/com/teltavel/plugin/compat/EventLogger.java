/*
 * Collects analytics events in a shared list and packs them, with a record of device and plugin
 * metadata, into one SLS producer Log. The constructor makes sure the producer's native library
 * file exists and starts a dedicated handler thread. init() must run next: it fills deviceInfo,
 * stores the uuid in MMKV, stamps lastFlushTime and schedules the first timer message. enqueue()
 * posts events as messages to that thread's LogHandler. flushEvents() uses the pending count, a
 * force flag and elapsed network time to decide whether to build the metadata JSON, serialize the
 * queued events and clear the list.
 */
package com.teltavel.plugin.compat;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.teltavel.plugin.main.logic.AppAbiDetector;
import com.teltavel.plugin.main.logic.PluginFilePaths;
import com.teltavel.plugin.main.logic.packconfig.model.PackConfig;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class EventLogger {

    /**
     * Events waiting for the next flush. The list is copy-on-write, so the loop in flushEvents
     * iterates a snapshot, and additions made during that loop cannot throw
     * ConcurrentModificationException.
     */
    final List<LogEvent> pendingEvents = new CopyOnWriteArrayList<LogEvent>();

    /**
     * Set by init(). flushEvents dereferences it, so a flush must not happen before init() has
     * run.
     */
    private DeviceInfo deviceInfo;
    /**
     * Network-clock time of the last flush, or of init(). While it is zero, the five-minute rule
     * in flushEvents does not apply.
     */
    private long lastFlushTime;

    private PluginFilePaths filePaths = AppHolder.getInstance().getFilePaths();

    Handler handler;

    public EventLogger() {
        // If the producer library file is missing or is not a regular file, it is extracted from
        // the extra directory using the entry path for the ABI that AppAbiDetector reports.
        File soFile = filePaths.getProducerLibFile();
        if (!soFile.exists() || !soFile.isFile()) {
            final int eabi = new AppAbiDetector().resolveEabi();
            CommonUtils.extractZipEntry(filePaths.getExtraDir(), soFile, filePaths.getProducerLibPath(eabi));
        }

        // A dedicated looper thread. Messages from both enqueue() and init() are handled on it by
        // LogHandler.
        HandlerThread handlerThread = new HandlerThread("SlsLogThread");
        handlerThread.start();
        this.handler = new LogHandler(this, handlerThread.getLooper());
    }

    /**
     * Flushes when at least one event is pending and one of three holds: force is set, 100 or more
     * events are pending, or at least 300000 ms of network time have passed since lastFlushTime.
     * Example: 40 pending with the last flush 360000 ms ago flushes, but 40 pending with
     * lastFlushTime still 0 does not.
     */
    static void flushEvents(EventLogger slsLogger, boolean force) {
        int pendingCount = slsLogger.pendingEvents.size();
        boolean shouldFlush = false;
        if (pendingCount > 0) {
            if (force || pendingCount >= 100) {
                shouldFlush = true;
            } else if (slsLogger.lastFlushTime != 0) {
                long interval = AppHolder.getInstance().getNetworkTime().getCurrentTime()
                        - slsLogger.lastFlushTime;
                if (interval >= 300000L) {
                    shouldFlush = true;
                }
            }
        }

        if (shouldFlush) {
            // The Log receives two content fields, meta and events.
            Log log = new Log();

            JSONObject jsonObject = new JSONObject();

            DeviceInfo deviceInfo = slsLogger.deviceInfo;

            // The do-while(false) lets break skip the rest of the classification once the network
            // label is settled.
            do {
                // Without ACCESS_NETWORK_STATE the label is UNKNOWN and no ConnectivityManager
                // query is made.
                if (!PermissionUtils.isGranted("android.permission.ACCESS_NETWORK_STATE")) {
                    deviceInfo.network = "UNKNOWN";
                    break;
                }
                // The default is 3G, so mobile subtypes that reach a bare break keep the 3G label.
                // The same holds for unlisted subtypes whose name is TD-SCDMA, WCDMA or CDMA2000.
                NetworkUtils.NetworkType networkType = NetworkUtils.NetworkType.NETWORK_3G;
                boolean ethernetConnected = false;
                // Ethernet is checked first and wins even when another network is active. A
                // CONNECTING state counts as connected.
                ConnectivityManager ethernetManager = (ConnectivityManager) Utils.getApp()
                        .getSystemService("connectivity");
                if (ethernetManager != null) {
                    NetworkInfo ethernetInfo = ethernetManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                    if (ethernetInfo != null) {
                        NetworkInfo.State state = ethernetInfo.getState();
                        if (state != null
                                && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                            ethernetConnected = true;
                        }
                    }
                }
                if (ethernetConnected) {
                    networkType = NetworkUtils.NetworkType.NETWORK_ETHERNET;
                } else {
                    ConnectivityManager connectivityManager = (ConnectivityManager) Utils.getApp()
                            .getSystemService("connectivity");
                    NetworkInfo activeInfo = connectivityManager == null
                            ? null : connectivityManager.getActiveNetworkInfo();
                    // No active network, or one reported unavailable, gives NO. Any type other
                    // than Wi-Fi or mobile gives UNKNOWN.
                    if (activeInfo == null || !activeInfo.isAvailable()) {
                        networkType = NetworkUtils.NetworkType.NETWORK_NO;
                    } else if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkType = NetworkUtils.NetworkType.NETWORK_WIFI;
                    } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Classified by subtype; anything not listed below stays 3G
                        switch (activeInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_GSM:
                                networkType = NetworkUtils.NetworkType.NETWORK_2G;
                                break;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                            case TelephonyManager.NETWORK_TYPE_IWLAN:
                                networkType = NetworkUtils.NetworkType.NETWORK_4G;
                                break;
                            // Unlisted subtypes are judged by their subtype name, compared
                            // case-insensitively.
                            default: {
                                String subtypeName = activeInfo.getSubtypeName();
                                if (!subtypeName.equalsIgnoreCase("TD-SCDMA")
                                        && !subtypeName.equalsIgnoreCase("WCDMA")
                                        && !subtypeName.equalsIgnoreCase("CDMA2000")) {
                                    networkType = NetworkUtils.NetworkType.NETWORK_UNKNOWN;
                                }
                                break;
                            }
                        }
                    } else {
                        networkType = NetworkUtils.NetworkType.NETWORK_UNKNOWN;
                    }
                }
                // Each network type has its own label.
                switch (networkType) {
                    case NETWORK_ETHERNET:
                        deviceInfo.network = "ETHERNET";
                        break;
                    case NETWORK_WIFI:
                        deviceInfo.network = "WIFI";
                        break;
                    case NETWORK_5G:
                        deviceInfo.network = "5G";
                        break;
                    case NETWORK_4G:
                        deviceInfo.network = "4G";
                        break;
                    case NETWORK_3G:
                        deviceInfo.network = "3G";
                        break;
                    case NETWORK_2G:
                        deviceInfo.network = "2G";
                        break;
                    case NETWORK_UNKNOWN:
                        deviceInfo.network = "UNKNOWN";
                        break;
                    case NETWORK_NO:
                        deviceInfo.network = "NO";
                        break;
                    default:
                        break;
                }
            } while (false);

            do {
                // The MAC address is read only when INTERNET, ACCESS_WIFI_STATE and
                // CHANGE_WIFI_STATE are all granted. Otherwise it is set to an empty string.
                if (!PermissionUtils.isGranted("android.permission.INTERNET")
                        || !PermissionUtils.isGranted("android.permission.ACCESS_WIFI_STATE")
                        || !PermissionUtils.isGranted("android.permission.CHANGE_WIFI_STATE")) {
                    deviceInfo.macAddress = "";
                    break;
                }
                deviceInfo.macAddress = DeviceUtils.getMacAddress();
                break;
            } while (false);

            // Game id, platform, plugin id and channel come from the pack config. plugin_name is
            // always an empty string, and every other meta field comes from deviceInfo.
            PackConfig packConfig = AppHolder.getInstance().getPackConfig();

            // Any exception while building meta is swallowed. The Log then carries no meta field,
            // but the events are still serialized and the list is still cleared.
            try {
                jsonObject.put("plugin_version", deviceInfo.pluginVersion);
                jsonObject.put("manufacturer", deviceInfo.manufacturer);
                jsonObject.put("android_id", deviceInfo.androidId);
                jsonObject.put("model", deviceInfo.model);
                jsonObject.put("network", deviceInfo.network);
                jsonObject.put("os", deviceInfo.os);
                jsonObject.put("rom", deviceInfo.rom);
                jsonObject.put("android_sdk", deviceInfo.androidSdk);
                jsonObject.put("android_version", deviceInfo.androidVersion);
                jsonObject.put("game_id", packConfig.gameId);
                jsonObject.put("game_package", deviceInfo.gamePackage);
                jsonObject.put("game_version", deviceInfo.gameVersion);
                jsonObject.put("plugin_name", "");
                jsonObject.put("plugin_platform", packConfig.pluginAppPlatform);
                jsonObject.put("plugin_id", packConfig.pluginId);
                jsonObject.put("uuid", deviceInfo.uuid);
                jsonObject.put("channel", packConfig.pluginAppChannel);
                log.putContent("meta", jsonObject.toString());
            } catch (Exception ignored) {
            }

            // Each pending event becomes one element, in list order. A null from toElement is
            // stored as NullElement by ElementList.append.
            ElementList jsonArray = new ElementList();
            for (LogEvent pendingSlsLog : slsLogger.pendingEvents) {
                jsonArray.append(pendingSlsLog.toElement());
            }

            log.putContent("events", jsonArray.toString());

            // The list is cleared only after serialization. lastFlushTime is then reset, so the
            // five-minute interval restarts from this flush.
            slsLogger.pendingEvents.clear();

            slsLogger.lastFlushTime = AppHolder.getInstance().getNetworkTime().getCurrentTime();
        }
    }

    /**
     * Returned by enqueue(). It keeps only the message payload and ignores the what and handler
     * arguments.
     */
    public static class MessageToken {
        private Object payload;

        MessageToken(int what, Object obj, LogHandler handler) {
            this.payload = obj;
        }
    }

    /**
     * Static, so once any instance completes init(), every instance reports initialized.
     */
    private static boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Must run after construction, because it schedules on handler, and before any flush, because
     * flushEvents reads deviceInfo. initialized is set only at the end, so an exception partway
     * through leaves it false.
     */
    public void init() {
        deviceInfo = new DeviceInfo();
        deviceInfo.os = "android";
        OsType osType = OsDetector.detect();

        deviceInfo.manufacturer = osType.getManufacturer();

        String osVersion = osType.getVersion();

        // The ROM label joins the OS type's enum name and its version with no separator. A null
        // version is written as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append(osType.name());
        if (osVersion == null) {
            osVersion = "null";
        }
        sb.append(osVersion);
        deviceInfo.rom = sb.toString();

        deviceInfo.model = Build.MODEL == null ? "" : Build.MODEL;

        deviceInfo.androidVersion = Build.VERSION.RELEASE;
        deviceInfo.androidSdk = Build.VERSION.SDK_INT;

        // A null Android ID, or one equal to the fixed value compared here, is stored as an empty
        // string.
        String androidId = Settings.Secure.getString(Utils.getApp().getContentResolver(), "android_id");
        deviceInfo.androidId = "9774d56d682e549c".equals(androidId) || androidId == null ? "" : androidId;
        deviceInfo.systemDeviceId = DeviceUtils.getUniqueDeviceId();

        PackageManager pm = Utils.getApp().getPackageManager();
        String packageName = Utils.getApp().getPackageName();
        ApplicationInfo ai = Utils.getApp().getApplicationInfo();

        deviceInfo.packageName = packageName;
        deviceInfo.appName = ai.loadLabel(pm).toString();

        // The game package comes from AppHolder's application. packageName, appName and
        // gameVersion come from Utils.getApp() instead.
        deviceInfo.gamePackage = AppHolder.getInstance().getApplication().getPackageName();

        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);

            deviceInfo.gameVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            deviceInfo.gameVersion = "0.0.0";
        }

        deviceInfo.pluginVersion = "1.1.0";

        // throw null raises a NullPointerException when no storage initializer is set. This stops
        // init() before the MMKV reads below.
        if (AppHolder.getInstance().getStorageInitializer() == null) {
            throw null;
        }
        // Reuse the stored id, or create and store a new one without dashes
        String uuid = MMKV.defaultMMKV().decodeString("uuid", "");
        if (CommonUtils.isEmpty(uuid)) {
            // Removing the dashes turns the 36-character UUID text into 32 characters.
            uuid = UUID.randomUUID().toString().trim().replaceAll("[-]*", "");
            MMKV.defaultMMKV().encode("uuid", uuid);
        }
        deviceInfo.uuid = uuid;

        try {
            // Both producer configs use the same limits and differ only in their third constructor
            // argument. A LogProducerException is printed and init() carries on.
            LogProducerConfig config = new LogProducerConfig("cn-qingdao.log.aliyuncs.com", "plugin-statistics", "plugin_qa",
                    "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
            // 可选配置和错误处理
            // 单个包的日志字节上限（24MB）
            config.setPacketLogBytes(1024 * 1024 * 24);
            // 一个包内日志数
            config.setPacketLogCount(1024);
            // 一个包发送超时时间
            config.setPacketTimeout(15000);
            // 缓存上限 128MB
            config.setMaxBufferLimit(1024 * 1024 * 128);
            // 最大发送线程数
            config.setSendThreadCount(5);


            LogProducerConfig config2 = new LogProducerConfig("cn-qingdao.log.aliyuncs.com", "plugin-statistics", "local_mod",
                    "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
            // 可选配置和错误处理
            // 单个包的日志字节上限（24MB）
            config2.setPacketLogBytes(1024 * 1024 * 24);
            // 一个包内日志数
            config2.setPacketLogCount(1024);
            // 一个包发送超时时间
            config2.setPacketTimeout(15000);
            // 缓存上限 128MB
            config2.setMaxBufferLimit(1024 * 1024 * 128);
            // 最大发送线程数
            config2.setSendThreadCount(5);
        } catch (LogProducerException e) {
            e.printStackTrace();
        }

        // Starting the clock here makes the five-minute rule in flushEvents count from init().
        lastFlushTime = AppHolder.getInstance().getNetworkTime().getCurrentTime();

        // Schedules message code 1 on the log thread 60000 ms (one minute) from now.
        handler.sendEmptyMessageDelayed(1, 60 * 1000);

        initialized = true;
    }

    /**
     * Null until init() runs.
     */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Uses message code 3 when disabled is true and 2 otherwise, with the event as payload.
     * Message.obtain(handler) sets the target, and a zero delay queues the message behind those
     * already due.
     */
    public MessageToken enqueue(LogEvent event, boolean disabled) {
        Message message = Message.obtain(handler);
        message.what = disabled ? 3 : 2;
        message.obj = event;
        handler.sendMessageDelayed(message, 0);
        return new MessageToken(message.what, message.obj, null);
    }
}
