/*
 * Starts the plug-in inside Robolectric the way a game would, with a local backend answering its
 * requests, and checks what the start leaves behind. That covers the pack config, first-start
 * storage, network time, event logging, the expiry check and the cached plug-in config. The
 * plug-in keeps singletons and preference caches in static fields, so every test first clears them
 * through reflection. It then starts the backend, installs the game, builds its activity and waits
 * on the main looper until a config is present. After each test the background pools are given
 * time to drain before the backend stops.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.teltavel.plugin.backend.BackendServer;
import com.teltavel.plugin.example.HostExample;
import com.teltavel.plugin.main.logic.AppAbiDetector;
import com.teltavel.plugin.main.logic.ExpiryChecker;
import com.teltavel.plugin.main.logic.PluginConfigLoader;
import com.teltavel.plugin.main.logic.StorageInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The plug-in started the way a game starts it, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginRuntimeTest {
    /**
     * pluginConfigUrlCacheAndFallbacks reassigns this when it restarts the backend, so stop always
     * ends the one that is running.
     */
    private BackendServer backend;
    private Application app;
    private AppHolder holder;

    /**
     * Writes a static field by name, private or not; a wrong name throws NoSuchFieldException and
     * fails the test.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Forgets what an earlier test's plug-in kept for the process. */
    static void resetProcess() throws Exception {
        // With these cleared, getInstance builds fresh objects instead of returning the ones an
        // earlier test made in the same process.
        setStatic(AppHolder.class, "instance", null);
        setStatic(IdentityStore.class, "instance", null);
        setStatic(NotchManager.class, "instance", null);
        setStatic(ActivityTracker.class, "sInitialized", false);
        // Both cached ABI fields go back to Integer.MAX_VALUE, undoing values such as the one
        // pluginConfigUrlCacheAndFallbacks forces.
        setStatic(AppAbiDetector.class, "cachedNativeLibAbi", Integer.MAX_VALUE);
        setStatic(AppAbiDetector.class, "cachedLibAbi", Integer.MAX_VALUE);
        // SPUtils keeps one instance per preference name in this map; emptying it makes the next
        // getInstance open the preferences again.
        Field spUtils = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        spUtils.setAccessible(true);
        ((Map<?, ?>) spUtils.get(null)).clear();
    }

    @Before
    public void start() throws Exception {
        // This must run before the activity is built, because building the activity starts the
        // plug-in, which reads this static state.
        resetProcess();
        backend = HostExample.startBackend();
        app = RuntimeEnvironment.getApplication();
        HostExample.installGame(app, 183);
        Robolectric.buildActivity(HostExample.GameActivity.class).setup();
        holder = AppHolder.getInstance();
        // The plug-in loads its config on background threads, so the test waits up to 20 seconds
        // for it before any assertion.
        assertTrue(HostExample.awaitMain(() -> !holder.getConfigHolder().isConfigMissing(), 20000));
    }

    /** Lets the plug-in's background work end, so none of it reaches into the next test. */
    static void awaitBackgroundWork(BackendServer backend) throws InterruptedException {
        // Each pool is cast to ThreadPoolExecutor to read getActiveCount. The backend stops once
        // both pools report no active task or once 10 seconds pass; the result of the wait is not
        // asserted.
        ThreadPoolExecutor[] pools = {(ThreadPoolExecutor) ThreadUtils.getCachedPool(), (ThreadPoolExecutor) Request.backgroundExecutor};
        HostExample.awaitMain(() -> pools[0].getActiveCount() == 0 && pools[1].getActiveCount() == 0, 10000);
        backend.stop();
    }

    @After
    public void stop() throws InterruptedException {
        awaitBackgroundWork(backend);
    }

    private File cachedConfig() {
        // This is where the plug-in keeps its last downloaded config; the tests compare it with
        // the served file and delete it to reach the no-cache case.
        return new File(holder.getFilePaths().getDiskCacheDir(), "epPluginConfigData.json");
    }

    @Test
    public void startLoadsEverything() throws Exception {
        assertEquals("20001", holder.getPackConfig().pluginId);
        assertTrue(holder.getStorageInitializer().isFirstStart());
        // The time request is the first one the backend sees; the config request follows as the
        // second.
        assertTrue(backend.requests.get(0).startsWith("GET /time"));
        // Before any identity is stored, the expiry status is -1.
        assertEquals(-1, holder.getExpiryChecker().getStatus());
        assertTrue(holder.getEventLogger().isInitialized());
        assertTrue(holder.getConfigHolder().isToastUpdate());
        // the lifecycle callbacks follow the game's activities
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(other, holder.getActivityStack().getTopActivity());
    }

    @Test
    public void pluginConfigUrlCacheAndFallbacks() throws Exception {
        String request = backend.requests.get(1);
        // Pulls the digits after timestamp= out of the config request URL.
        long timestamp = Long.parseLong(request.replaceAll(".*timestamp=(\\d+).*", "$1"));
        // The timestamp is a multiple of 300 seconds and must lie within 600 seconds of the
        // network time, which is converted to seconds for the comparison.
        assertEquals(0, timestamp % 300);
        assertTrue(Math.abs(holder.getNetworkTime().getCurrentTime() / 1000 - timestamp) < 600);
        DeviceInfo device = holder.getEventLogger().getDeviceInfo();
        // mid is the MD5 hex of androidId followed by systemDeviceId, as EncryptUtils computes it.
        assertTrue(request.endsWith("&mid=" + EncryptUtils.encryptMD5ToString(device.androidId + device.systemDeviceId)));
        String served = new String(Files.readAllBytes(new File("stubs/backend/plugin_config.json").toPath()));
        // The cache holds the served bytes unchanged.
        assertEquals(served, new String(Files.readAllBytes(cachedConfig().toPath())));

        // an x86_64 game asks without mid
        setStatic(AppAbiDetector.class, "cachedNativeLibAbi", 62);
        // A reachable backend gives 0.
        assertEquals(0, new PluginConfigLoader().fetchConfig());
        assertFalse(backend.requests.get(backend.requests.size() - 1).contains("&mid="));

        new PluginConfigLoader().uploadData("{\"name\":\"x\"}");
        assertEquals("{\"name\":\"x\"}", backend.postedData.get(0));

        backend.stop();
        // With the loaded config cleared and the backend down, fetchConfig gives 1 while the
        // cached file exists and 3 once it is deleted.
        holder.getConfigHolder().setConfig(null);
        assertEquals(1, new PluginConfigLoader().fetchConfig());
        assertTrue(holder.getConfigHolder().isToastUpdate());
        assertTrue(cachedConfig().delete());
        assertEquals(3, new PluginConfigLoader().fetchConfig());

        // A new backend is started so downloadConfig can rewrite the deleted cache; storing it in
        // the field lets @After stop this one.
        backend = HostExample.startBackend();
        new PluginConfigLoader().downloadConfig();
        assertEquals(served, new String(Files.readAllBytes(cachedConfig().toPath())));
    }

    @Test
    public void networkTimeSyncsOnceAnHourAndFallsBack() {
        SPUtils prefs = SPUtils.getInstance("ModPluginTimeSynPrefs");
        // The stored network time is a whole number of seconds, kept in milliseconds.
        assertEquals(0, prefs.getLong("networkTime") % 1000);
        long before = holder.getNetworkTime().getCurrentTime();
        // Under Robolectric this advances the shadowed clock at once, and the current time moves
        // by exactly the same 5000 ms.
        SystemClock.sleep(5000);
        assertEquals(before + 5000, holder.getNetworkTime().getCurrentTime());

        holder.getNetworkTime().syncNetworkTime();
        // There is still only one time request: a sync soon after the last one does not ask the
        // backend again.
        assertEquals(1, backend.requests.stream().filter(r -> r.startsWith("GET /time")).count());

        backend.stop();
        // With the backend down and the last sync two hours back, the time falls back to the
        // stored network time plus the local time passed since, 1_000_000_000_000 + 2 h.
        prefs.put("localTime", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2));
        prefs.put("networkTime", 1_000_000_000_000L);
        holder.getNetworkTime().syncNetworkTime();
        long expected = 1_000_000_000_000L + TimeUnit.HOURS.toMillis(2);
        assertTrue(Math.abs(holder.getNetworkTime().getCurrentTime() - expected) < 5000);
    }

    private int checkedStatus(String birthDate) throws Exception {
        // IdentityStore is rebuilt on each call, so every birth date is checked against a fresh
        // store.
        setStatic(IdentityStore.class, "instance", null);
        IdentityStore.getInstance().init(app);
        IdentityStore.persistIdentity(IdentityStore.getInstance(), null, birthDate, "0", true);
        ExpiryChecker checker = new ExpiryChecker();
        checker.checkExpiry();
        return checker.getStatus();
    }

    @Test
    public void realNameExpiresOnTheEighteenthBirthday() throws Exception {
        // Born 2000-01-01 gives status 1, and the same realname_state "1" is kept both in the
        // field and in the settings.
        assertEquals(1, checkedStatus("20000101"));
        assertEquals("1", IdentityStore.getInstance().realNameState);
        assertEquals("1", IdentityStore.getInstance().settings.getString("realname_state", null));

        // Born 2015-01-01 gives 0.
        assertEquals(0, checkedStatus("20150101"));

        // Without READ_EXTERNAL_STORAGE, the birth date that gave 1 now gives -1.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(-1, checkedStatus("20000101"));
    }

    @Test
    public void storageExtractsTheLibraryAndRecordsTheFirstStartOnce() throws Exception {
        File lib = holder.getFilePaths().getMmkvLibFile();
        assertEquals("native library libmmkv.so for arm64-v8a", new String(Files.readAllBytes(lib.toPath())));
        // Three zero bytes replace the library, so the second initialize must extract it again.
        Files.write(lib.toPath(), new byte[3]);

        StorageInitializer second = new StorageInitializer();
        second.initialize();
        assertEquals("native library libmmkv.so for arm64-v8a", new String(Files.readAllBytes(lib.toPath())));
        // The plug-in's own start already recorded the first start, so a second initializer no
        // longer sees one.
        assertFalse(second.isFirstStart());
    }

    private void awaitPending(EventLogger logger, int count) throws InterruptedException {
        // Pending events change on the log thread, so the count is polled on the main looper for
        // up to 5 seconds.
        assertTrue(HostExample.awaitMain(() -> logger.pendingEvents.size() == count, 5000));
    }

    @Test
    public void eventLogFlushes() throws Exception {
        EventLogger logger = holder.getEventLogger();
        DeviceInfo device = logger.getDeviceInfo();
        assertEquals("android", device.os);
        assertEquals(35, device.androidSdk);
        assertEquals(app.getPackageName(), device.gamePackage);
        assertNotNull(device.systemDeviceId);

        // 99 events stay pending; the hundredth triggers a flush that empties the queue.
        for (int i = 0; i < 99; i++) {
            logger.enqueue(new LogEvent("e" + i), false);
        }
        awaitPending(logger, 99);
        logger.enqueue(new LogEvent("hundredth"), false);
        awaitPending(logger, 0);

        logger.enqueue(new LogEvent("one"), false);
        awaitPending(logger, 1);
        // five minutes on, the log thread's periodic check flushes it
        SystemClock.sleep(TimeUnit.MINUTES.toMillis(5));
        awaitPending(logger, 0);
    }

    private String labelFor(NetworkInfo active, boolean ethernet) throws InterruptedException {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network and the entry for type 9 are set before the event, so the label is
        // computed from them.
        shadowOf(manager).setActiveNetworkInfo(active);
        shadowOf(manager).setNetworkInfo(9, ethernet ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                9, 0, true, NetworkInfo.State.CONNECTED) : null);
        EventLogger logger = holder.getEventLogger();
        // Cleared so the wait below sees a freshly computed label rather than the previous one.
        logger.getDeviceInfo().network = null;
        // Enqueued with true, after which the logger fills in the device's network label again.
        logger.enqueue(new LogEvent("net"), true);
        assertTrue(HostExample.awaitMain(() -> logger.getDeviceInfo().network != null, 5000));
        return logger.getDeviceInfo().network;
    }

    @Test
    public void networkLabels() throws Exception {
        NetworkInfo.DetailedState connected = NetworkInfo.DetailedState.CONNECTED;
        assertEquals("WIFI", labelFor(ShadowNetworkInfo.newInstance(connected, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED), false));
        // Mobile subtypes 13, 3 and 1 map to 4G, 3G and 2G.
        assertEquals("4G", labelFor(ShadowNetworkInfo.newInstance(connected, ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED), false));
        assertEquals("3G", labelFor(ShadowNetworkInfo.newInstance(connected, ConnectivityManager.TYPE_MOBILE, 3, true, NetworkInfo.State.CONNECTED), false));
        assertEquals("2G", labelFor(ShadowNetworkInfo.newInstance(connected, ConnectivityManager.TYPE_MOBILE, 1, true, NetworkInfo.State.CONNECTED), false));
        // With no active network the label is NO, unless a connected type 9 network exists, which
        // gives ETHERNET.
        assertEquals("NO", labelFor(null, false));
        assertEquals("ETHERNET", labelFor(null, true));
    }
}
