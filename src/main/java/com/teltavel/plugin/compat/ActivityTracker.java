/*
 * Tracks the app's activities through Android lifecycle and component callbacks, keeps
 * per-activity maps of plugin dialogs keyed by style, and, once configuration has loaded, watches
 * for the game's main screen so it can run one-time launch work there. initialize must be called
 * first. It pushes the given activity onto the shared activity stack, records the launcher
 * activity name, registers this object for callbacks and starts ConfigLoadTask on a cached pool.
 * When that task completes, ConfigLoadedCallback sets appReady and schedules checkTopActivity.
 * Each resume also schedules it, each pause cancels it, and it reposts itself every 600 ms while a
 * non-main activity is on top.
 */
package com.teltavel.plugin.compat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.NativeActivity;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.Window;
import android.webkit.WebView;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.teltavel.plugin.main.logic.EpPluginConfigHolder;
import com.teltavel.plugin.main.logic.PluginConfigLoader;
import com.teltavel.plugin.main.logic.PluginUpdateChecker;
import com.teltavel.plugin.main.logic.StorageInitializer;
import com.teltavel.plugin.main.logic.model.ModConfig;
import com.teltavel.plugin.main.logic.packconfig.model.PackConfig;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
    /**
     * Guards startInitOnce. Being static, it is shared by every tracker in the process, so
     * InitTask is started from the first lifecycle event only.
     */
    private static boolean sInitialized;
    /**
     * Class name of the first LAUNCHER activity belonging to this package, found in initialize;
     * left empty when no resolved activity matches.
     */
    private String launcherActivity;
    private boolean startupRecorded;
    /**
     * Written from ConfigLoadedCallback and read by checkTopActivity on the main thread; every
     * check returns at once until this is true.
     */
    private volatile boolean appReady;
    /**
     * Makes the update check in checkTopActivity run at most once per tracker, whether or not an
     * update fetch was started.
     */
    private boolean launchTasksDone = false;
    /**
     * Set before the anti-addiction flow runs, so that flow is entered only once even if it shows
     * no dialog.
     */
    private boolean antiAddictionChecked = false;
    private final HashMap<Activity, HashMap<Integer, BaseDialog>> dialogsByActivity = new HashMap<>();
    /**
     * Owner activity to dialog style to dialog, filled by registerDialog. A non-empty entry for
     * the top activity makes checkTopActivity return without doing anything.
     */
    private final HashMap<Activity, HashMap<Integer, BaseDialog>> dialogsByOwner = new HashMap<>();
    /**
     * One shared Runnable instance, so removeCallbacks in cancelCheck can find and drop the copy
     * posted by scheduleCheck.
     */
    private final Runnable checkTopActivityTask = new Runnable() {
        @Override // java.lang.Runnable
        public void run() {
            ActivityTracker.checkTopActivity(ActivityTracker.this);
        }
    };
    /**
     * Bound to the main looper, so every posted check runs on the UI thread, where activities and
     * dialogs can be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ActivityTracker() {
    }

    /**
     * Runs on Request.uiExecutor after ConfigLoadTask finishes; it ignores the request and only
     * marks the app ready and schedules the first top-activity check.
     */
    class ConfigLoadedCallback implements Executable<Object> {
        ConfigLoadedCallback() {
        }

        @Override // com.teltavel.plugin.compat.Executable
        public Object adapt(Request<Object> request) {
            ActivityTracker.this.appReady = true;
            ActivityTracker.this.scheduleCheck();
            return null;
        }
    }

    /**
     * Background loading step. It reads and parses the pack config, stores it on AppHolder, reads
     * mod.json, initializes network time, storage, the event logger and expiry checking in that
     * order, then fetches the plugin config.
     */
    class ConfigLoadTask implements Callable<Object> {
        ConfigLoadTask() {
        }

        @Override // java.util.concurrent.Callable
        public Object call() {
            AppHolder appHolder = AppHolder.getInstance();
            String packConfigJson = new AssetTextReader().read(AppHolder.getInstance().getApplication().getAssets(), "modplugin/mod_config");
            PackConfig packConfig;
            // When the asset read yields null, no parsing happens and a null pack config is
            // stored, which then stops the task at the check below.
            if (packConfigJson != null) {
                // Formats the JSON as a validity check; the output is not used
                try {
                    int length = packConfigJson.length();
                    // Scans for the first non-whitespace character: '{' is formatted as an object,
                    // '[' as an array, and any other character ends the scan. For "  [1]" two
                    // spaces are skipped, then a JSONArray is built. A JSONException is only
                    // printed; Gson parsing still follows.
                    for (int i = 0; i < length; i++) {
                        char charAt = packConfigJson.charAt(i);
                        if (charAt == '{') {
                            new JSONObject(packConfigJson).toString(4);
                            break;
                        }
                        if (charAt == '[') {
                            new JSONArray(packConfigJson).toString(4);
                            break;
                        }
                        if (!Character.isWhitespace(charAt)) {
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                packConfig = new Gson().fromJson(packConfigJson, PackConfig.class);
            } else {
                packConfig = null;
            }
            appHolder.setPackConfig(packConfig);
            AssetTextReader assetTextReader = new AssetTextReader();
            AssetManager assets = Utils.getApp().getAssets();
            // Nothing after this runs without a pack config; a missing one ends the task with a
            // NullPointerException.
            if (AppHolder.getInstance().getPackConfig() == null) {
                throw null;
            }
            // The format builds the path "modplugin/mod.json".
            String modConfigJson = assetTextReader.read(assets, String.format(Locale.getDefault(), "modplugin/%s", "mod.json"));
            ModConfig modConfig = new Gson().fromJson(modConfigJson, ModConfig.class);
            modConfig.getMod().size();
            // These calls run one after another on this worker thread, before call returns and so
            // before ConfigLoadedCallback runs.
            AppHolder.getInstance().getNetworkTime().syncNetworkTime();
            AppHolder.getInstance().getStorageInitializer().initialize();
            AppHolder.getInstance().getEventLogger().init();
            AppHolder.getInstance().getExpiryChecker().checkExpiry();
            PluginConfigLoader pluginConfigLoader = new PluginConfigLoader();
            // A non-zero result from fetchConfig starts PreloadTask on the cached pool without
            // waiting for it; a zero result skips it. Both paths return null.
            if (pluginConfigLoader.fetchConfig() != 0) {
                Request.submit(new PreloadTask(this, pluginConfigLoader), ThreadUtils.getCachedPool());
                return null;
            }
            return null;
        }
    }

    /**
     * Static so the shared Runnable can call it with the tracker. If the top activity is missing
     * or has dialogs open, it stops without rescheduling; the next resume starts checks again. A
     * main activity gets the one-time update and anti-addiction steps with no reschedule. Any
     * other activity leads to another check 600 ms later.
     */
    static void checkTopActivity(ActivityTracker activityTracker) {
        HashMap<Integer, BaseDialog> hashMap;
        StorageInitializer storageInitializer;
        if (activityTracker.appReady) {
            Activity topActivity = AppHolder.getInstance().getActivityStack().getTopActivity();
            // The conditional counts the top activity's registered dialogs, treating a missing map
            // as zero.
            if (topActivity == null || ((hashMap = activityTracker.dialogsByOwner.get(topActivity)) == null ? 0 : hashMap.size()) > 0) {
                return;
            }
            if (activityTracker.isMainActivity(topActivity)) {
                // Drops any pending check so the main-activity steps are not repeated by an
                // already posted run.
                activityTracker.cancelCheck();
                if (!activityTracker.launchTasksDone) {
                    EpPluginConfigHolder configHolder = AppHolder.getInstance().getConfigHolder();
                    // An update fetch starts only when toast or forced update is configured; its
                    // result goes to RefreshOnCondition on the background executor.
                    if (configHolder.isToastUpdate() || configHolder.isForceUpdate()) {
                        PluginUpdateChecker updateChecker = configHolder.getUpdateChecker();
                        updateChecker.fetchUpdateInfo().then(new RefreshOnCondition(activityTracker, updateChecker), Request.backgroundExecutor);
                    }
                    activityTracker.launchTasksDone = true;
                }
                // The flow needs a loaded config that enables play-time limits;
                // antiAddictionChecked is set first so a failure below does not run it twice.
                if (!activityTracker.antiAddictionChecked && !AppHolder.getInstance().getConfigHolder().isConfigMissing() && AppHolder.getInstance().getConfigHolder().isPlayTimeLimited()) {
                    activityTracker.antiAddictionChecked = true;
                    storageInitializer = AppHolder.getInstance().getStorageInitializer();
                    if (storageInitializer == null) {
                        throw null;
                    }
                    // Seeding happens only when no state is stored (the -1 default) and minors are
                    // restricted. An expiry status of 1 stores state 1. A status of -1 stores 1
                    // only when the anti-addiction text is "1". Any other status or text stores
                    // nothing.
                    if (MMKV.defaultMMKV().decodeInt("antiAddictionState", -1) == -1 && AppHolder.getInstance().getConfigHolder().isMinorRestricted()) {
                        int value = AppHolder.getInstance().getExpiryChecker().getStatus();
                        if (value != -1) {
                            if (value == 1) {
                                AppHolder.getInstance().getStorageInitializer().setAntiAddictionState(1);
                            }
                        } else {
                            String antiAddictionText = AppHolder.getInstance().getConfigHolder().getAntiAddictionText();
                            if (!"1".equals(antiAddictionText)) {
                                "0".equals(antiAddictionText);
                            } else {
                                AppHolder.getInstance().getStorageInitializer().setAntiAddictionState(1);
                            }
                        }
                    }
                    storageInitializer = AppHolder.getInstance().getStorageInitializer();
                    if (storageInitializer == null) {
                        throw null;
                    }
                    // The stored state is read again after seeding. 0 opens AntiAddictionDialog on
                    // the current top activity, -1 opens RealNameFormDialog, and any other value
                    // opens nothing.
                    int state = MMKV.defaultMMKV().decodeInt("antiAddictionState", -1);
                    if (state == 0) {
                        Activity currentTopActivity = AppHolder.getInstance().getActivityStack().getTopActivity();
                        DialogCallback dialogCallback = new DialogCallback(currentTopActivity);
                        AntiAddictionDialog antiAddictionDialog = new AntiAddictionDialog(currentTopActivity, dialogCallback);
                        // When the dialog reports it should be skipped, every registered dialog is
                        // dismissed and skip runs instead of show.
                        if (antiAddictionDialog.shouldSkip()) {
                            AppHolder.getInstance().getActivityTracker().dismissAll();
                            antiAddictionDialog.skip();
                            return;
                        } else {
                            antiAddictionDialog.show();
                            return;
                        }
                    } else if (state == -1) {
                        // This branch uses the top activity read at the start of the check, not a
                        // fresh read.
                        new RealNameFormDialog(topActivity, new DialogCallback(topActivity)).show();
                    }
                }
                return;
            }
            // The top activity is not a main screen yet, so another check is posted 600 ms later.
            activityTracker.scheduleCheck();
        }
    }

    /**
     * Empties and removes both maps' entries for the activity. Dialogs in dialogsByOwner are
     * dismissed before being dropped; those in dialogsByActivity are only cleared. It runs on
     * create and on destroy, so a new activity starts with no dialogs.
     */
    private void clearDialogs(Activity activity) {
        HashMap<Integer, BaseDialog> hashMap = this.dialogsByActivity.get(activity);
        if (hashMap != null) {
            hashMap.clear();
        }
        this.dialogsByActivity.remove(activity);
        HashMap<Integer, BaseDialog> ownerDialogs = this.dialogsByOwner.get(activity);
        if (ownerDialogs != null) {
            Iterator<BaseDialog> it = ownerDialogs.values().iterator();
            while (it.hasNext()) {
                it.next().dismiss();
            }
            ownerDialogs.clear();
        }
        this.dialogsByOwner.remove(activity);
    }

    /**
     * Called from create, start and resume callbacks. Only the first call executes InitTask on the
     * cached pool.
     */
    private void startInitOnce() {
        if (sInitialized) {
            return;
        }
        ThreadUtils.getCachedPool().execute(new InitTask(this));
        sInitialized = true;
    }

    @SuppressLint({"MissingPermission"})
    public void initialize(WeakReference<Activity> weakReference) {
        if (weakReference != null) {
            Activity activity = weakReference.get();
            if (activity != null) {
                AppHolder.getInstance().getActivityStack().push(activity);
            }
        }
        String packageName = Utils.getApp().getPackageName();
        // A MAIN intent with the LAUNCHER category lists every launcher activity on the device;
        // the loop keeps the first one whose package is this app's.
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Iterator<ResolveInfo> it = Utils.getApp().getPackageManager().queryIntentActivities(intent, 0).iterator();
        String launcher = "";
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ResolveInfo info = it.next();
            if (info.activityInfo.packageName.equals(packageName)) {
                launcher = info.activityInfo.name;
                break;
            }
        }
        this.launcherActivity = launcher;
        // Callbacks are registered only here, so activities created earlier reach the activity
        // stack only through the weak reference argument.
        Utils.getApp().registerActivityLifecycleCallbacks(this);
        Utils.getApp().registerComponentCallbacks(this);
        // The load runs on the cached pool and its completion is handed to the UI executor, where
        // appReady is set.
        Request.submit(new ConfigLoadTask(), ThreadUtils.getCachedPool()).then(new ConfigLoadedCallback(), Request.uiExecutor);
    }

    /**
     * With no configured names, an activity counts as main if it is a NativeActivity, or if its
     * window has no title and contains a SurfaceView or WebView. Otherwise the match is by
     * substring of the class name: "Game" matches "com.x.GameActivity".
     */
    public boolean isMainActivity(Activity activity) {
        List<String> names = AppHolder.getInstance().getPackConfig().mainPluginConfig.getAttachClassNames();
        if (names == null || names.isEmpty()) {
            return (activity instanceof NativeActivity) || (activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE) && (CommonUtils.containsView(activity, new Class[]{SurfaceView.class}) || CommonUtils.containsView(activity, new Class[]{WebView.class})));
        }
        Iterator<String> it = names.iterator();
        while (it.hasNext()) {
            // The first configured name found anywhere in the class name decides, so a short name
            // can match several activity classes.
            if (activity.getClass().getName().contains(it.next())) {
                return true;
            }
        }
        return false;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        clearDialogs(activity);
        startInitOnce();
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
        // Removing the destroyed activity from the stack keeps getTopActivity from returning it in
        // later checks.
        clearDialogs(activity);
        AppHolder.getInstance().getActivityStack().remove(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        // Cancelling on every pause and rescheduling on resume means checks only run while some
        // activity is in the foreground.
        cancelCheck();
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        // Each resume pushes the activity onto the shared stack, starts init if needed and posts a
        // check 600 ms later.
        AppHolder.getInstance().getActivityStack().push(activity);
        startInitOnce();
        // Only the first resume sets startupRecorded, after requiring that the network time holder
        // exists.
        if (!this.startupRecorded) {
            if (AppHolder.getInstance().getNetworkTime() == null) {
                throw null;
            }
            this.startupRecorded = true;
        }
        scheduleCheck();
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        startInitOnce();
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
    }

    @Override // android.content.ComponentCallbacks
    public void onConfigurationChanged(Configuration configuration) {
        // Only the top activity's registered dialogs are visited; none of them is changed here.
        Activity topActivity = AppHolder.getInstance().getActivityStack().getTopActivity();
        HashMap<Integer, BaseDialog> hashMap = this.dialogsByOwner.get(topActivity);
        if (hashMap == null) {
            return;
        }
        for (BaseDialog baseDialog : hashMap.values()) {
            if (baseDialog == null) {
                throw null;
            }
        }
    }

    @Override // android.content.ComponentCallbacks
    public void onLowMemory() {
        // Same walk as onConfigurationChanged: the top activity's dialogs are visited and left
        // unchanged.
        Activity topActivity = AppHolder.getInstance().getActivityStack().getTopActivity();
        HashMap<Integer, BaseDialog> hashMap = this.dialogsByOwner.get(topActivity);
        if (hashMap == null) {
            return;
        }
        for (BaseDialog baseDialog : hashMap.values()) {
            if (baseDialog == null) {
                throw null;
            }
        }
    }

    private void cancelCheck() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeCallbacks(this.checkTopActivityTask);
        }
    }

    /**
     * Keeps one dialog per owner activity and style; registering a second dialog with the same
     * style replaces the first in the map without dismissing it.
     */
    void registerDialog(BaseDialog baseDialog) {
        Activity ownerActivity = baseDialog.getOwnerActivity();
        HashMap<Integer, BaseDialog> hashMap = this.dialogsByOwner.get(ownerActivity);
        if (hashMap == null) {
            hashMap = new HashMap<>();
            this.dialogsByOwner.put(ownerActivity, hashMap);
        }
        hashMap.put(Integer.valueOf(baseDialog.getStyle()), baseDialog);
    }

    /**
     * Cancelling first keeps at most one check pending, however many resumes or callbacks call
     * this.
     */
    public void scheduleCheck() {
        cancelCheck();
        Handler handler = this.handler;
        if (handler != null) {
            handler.postDelayed(this.checkTopActivityTask, 600L);
        }
    }

    /**
     * Dismisses every registered dialog of every owner.
     */
    public void dismissAll() {
        // Iterating over copies keeps both loops valid even if dismiss changes the maps while they
        // run.
        for (HashMap<Integer, BaseDialog> dialogs : new ArrayList<>(this.dialogsByOwner.values())) {
            for (BaseDialog dialog : new ArrayList<>(dialogs.values())) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Reads dialogsByOwner, which registerDialog fills. Returns null when the activity has no entry.
     */
    BaseDialog findDialog(Activity activity, int style) {
        HashMap<Integer, BaseDialog> hashMap = this.dialogsByOwner.get(activity);
        if (hashMap == null) {
            return null;
        }
        return hashMap.get(Integer.valueOf(style));
    }

    /**
     * Removes whatever dialog currently holds this style for the owner, even another instance; the
     * owner's inner map stays, possibly empty, which still counts as zero dialogs.
     */
    void unregisterDialog(BaseDialog baseDialog) {
        Activity ownerActivity = baseDialog.getOwnerActivity();
        HashMap<Integer, BaseDialog> hashMap = this.dialogsByOwner.get(ownerActivity);
        if (hashMap == null) {
            return;
        }
        hashMap.remove(Integer.valueOf(baseDialog.getStyle()));
    }
}
