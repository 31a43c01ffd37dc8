/*
 * Process-wide registry reached through getInstance. Each getter builds its object on the first
 * call under the instance lock and returns that same object afterwards. setApplication must run
 * before getFilePaths, which reads the Application's folders. The pack config is the exception: it
 * is set from outside rather than built, and it is read without the lock through a volatile field.
 */
package com.teltavel.plugin.compat;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.teltavel.plugin.main.logic.EpNetworkTime;
import com.teltavel.plugin.main.logic.EpPluginConfigHolder;
import com.teltavel.plugin.main.logic.ExpiryChecker;
import com.teltavel.plugin.main.logic.PluginFilePaths;
import com.teltavel.plugin.main.logic.StorageInitializer;
import com.teltavel.plugin.main.logic.packconfig.model.PackConfig;

import java.io.File;

/**
 * Creates each of the plug-in's shared objects once, on first use, and holds it for the process.
 */
public class AppHolder {
    /**
     * getInstance is synchronized, so threads racing on first use still share one holder.
     */
    private static AppHolder instance;

    private Application application;
    /**
     * volatile instead of locked: a config set on one thread is visible to readers on other
     * threads.
     */
    private volatile PackConfig packConfig;
    private HttpClient httpClient;
    private PluginFilePaths filePaths;
    private ActivityStack activityStack;
    private ActivityTracker activityTracker;
    private EpPluginConfigHolder configHolder;
    private EpNetworkTime networkTime;
    private StorageInitializer storageInitializer;
    private ExpiryChecker expiryChecker;
    private EventLogger eventLogger;
    private ActivityChecker activityChecker;

    public static synchronized AppHolder getInstance() {
        if (instance == null) {
            instance = new AppHolder();
        }
        return instance;
    }

    /**
     * The game's Application; the helper library works through it too.
     */
    public synchronized void setApplication(Application application) {
        this.application = application;
        // Initializes the helper library as soon as the Application is known, so later code can
        // rely on it.
        Utils.init(application);
    }

    public synchronized Application getApplication() {
        return application;
    }

    public PackConfig getPackConfig() {
        return packConfig;
    }

    public void setPackConfig(PackConfig packConfig) {
        this.packConfig = packConfig;
    }

    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            // Every getter below follows this pattern: the method lock makes the null check and
            // the creation one step, so a second instance is never made.
            httpClient = new HttpClient();
        }
        return httpClient;
    }

    /**
     * Root is the app's files folder plus modplugin; the extra archive is the installed APK, whose
     * lib/ entries hold the native libraries.
     */
    public synchronized PluginFilePaths getFilePaths() {
        if (filePaths == null) {
            // Needs setApplication first; with no Application this throws NullPointerException.
            // Paths under the files folder are modplugin, modplugin/cache and modplugin/lib. Once
            // built they are kept, so a later setApplication does not change them.
            File root = new File(application.getFilesDir(), "modplugin");
            filePaths = new PluginFilePaths(root.getPath(), new File(root, "cache").getPath(),
                    application.getApplicationInfo().sourceDir, new File(root, "lib").getPath());
        }
        return filePaths;
    }

    public synchronized ActivityStack getActivityStack() {
        if (activityStack == null) {
            activityStack = new ActivityStack();
        }
        return activityStack;
    }

    public synchronized ActivityTracker getActivityTracker() {
        if (activityTracker == null) {
            activityTracker = new ActivityTracker();
        }
        return activityTracker;
    }

    public synchronized EpPluginConfigHolder getConfigHolder() {
        if (configHolder == null) {
            configHolder = new EpPluginConfigHolder();
        }
        return configHolder;
    }

    public synchronized EpNetworkTime getNetworkTime() {
        if (networkTime == null) {
            networkTime = new EpNetworkTime();
        }
        return networkTime;
    }

    public synchronized StorageInitializer getStorageInitializer() {
        if (storageInitializer == null) {
            storageInitializer = new StorageInitializer();
        }
        return storageInitializer;
    }

    public synchronized ExpiryChecker getExpiryChecker() {
        if (expiryChecker == null) {
            expiryChecker = new ExpiryChecker();
        }
        return expiryChecker;
    }

    public synchronized EventLogger getEventLogger() {
        if (eventLogger == null) {
            eventLogger = new EventLogger();
        }
        return eventLogger;
    }

    public synchronized ActivityChecker getActivityChecker() {
        if (activityChecker == null) {
            activityChecker = new ActivityChecker();
        }
        return activityChecker;
    }
}
