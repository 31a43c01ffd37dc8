/*
 * Runs the plug-in inside a Robolectric game the way a host would, and prints each stage instead
 * of asserting. startBackend reads the port from the pack config asset and starts BackendServer.
 * installGame fakes the installed game's native library folder, APK, ANDROID_ID and permissions,
 * and it runs before the activity is built so the fake install is in place when onCreate attaches
 * the plug-in. The run test then polls the main looper through awaitMain while background work
 * goes on, reads state off AppHolder, and drives the update prompt and the real-name form through
 * find and texts.
 */
package com.teltavel.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltavel.plugin.backend.BackendServer;
import com.teltavel.plugin.compat.AppHolder;
import com.teltavel.plugin.compat.Gson;
import com.teltavel.plugin.compat.LogEvent;
import com.teltavel.plugin.main.PluginMain;
import com.teltavel.plugin.main.logic.PluginConfigLoader;
import com.tencent.mmkv.MMKV;
import com.teltavel.plugin.main.logic.packconfig.model.PackConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The host's part, run by Robolectric: a game with one activity loads the plug-in the way a real
 * game does, against the backend stand-in, and this prints what each step gave.
 * Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /** The example game's main activity: a SurfaceView in a window without a title. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Android requires requestWindowFeature before setContentView. attach comes last, so
            // the plug-in gets an activity whose content view is already set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(new SurfaceView(this));
            PluginMain.attach(this);
        }
    }

    public static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts the backend stand-in on the port that the pack config's baseUrl names. */
    public static BackendServer startBackend() throws IOException {
        // Both this folder and the asset path below are relative, so they resolve against the
        // working directory and the run has to start from the project root.
        return startBackend(new File("stubs/backend"));
    }

    /** The same, serving the data files of dataDir. */
    public static BackendServer startBackend(File dataDir) throws IOException {
        try (Reader reader = new FileReader("src/main/assets/modplugin/mod_config")) {
            PackConfig pack = new Gson().fromJson(reader, PackConfig.class);
            // Only the port of baseUrl is used; the server always binds the loopback address,
            // whatever host baseUrl names. A baseUrl without an explicit port gives -1 here, which
            // InetSocketAddress rejects with IllegalArgumentException.
            int port = URI.create(pack.mainPluginConfig.getBaseUrl()).getPort();
            return new BackendServer(dataDir, port).start();
        }
    }

    /**
     * Sets up what an installed game has: an ELF library of the given machine in its native
     * library folder, and its APK holding the plug-in's libraries under lib/arm64-v8a and
     * lib/x86_64. Grants the permissions the plug-in checks.
     */
    public static void installGame(Application app, int machine) throws IOException {
        File install = Files.createTempDirectory("game").toFile();
        File libDir = new File(install, "lib");
        libDir.mkdirs();
        // Builds the smallest header the ABI check reads: the four ELF magic bytes at offset 0 and
        // the machine number at offset 18, the low byte of e_machine, with every other byte zero.
        // The cast keeps only the low byte, so 183 becomes the signed byte -73, which is the same
        // bit pattern 0xB7.
        byte[] elf = new byte[64];
        elf[0] = 0x7f;
        elf[1] = 'E';
        elf[2] = 'L';
        elf[3] = 'F';
        elf[18] = (byte) machine;
        Files.write(new File(libDir, "libgame.so").toPath(), elf);
        File apk = new File(install, "base.apk");
        // Each library gets an entry under lib/<abi>/ for both ABIs (PluginFilePathsTest maps 183
        // to arm64-v8a and 62 to x86_64), so whichever ABI the plug-in picks finds its entry. Each
        // entry holds only a line of text, enough to extract but not to load.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String abi : new String[]{"arm64-v8a", "x86_64"}) {
                for (String lib : new String[]{"libmmkv.so", "libsls_producer.so"}) {
                    zip.putNextEntry(new ZipEntry("lib/" + abi + "/" + lib));
                    zip.write(("native library " + lib + " for " + abi).getBytes());
                    zip.closeEntry();
                }
            }
        }
        // A fixed ANDROID_ID, so any device id read from it is the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c8e61a7d03b94");
        // nativeLibraryDir is the folder where the ABI detector looks for ELF libraries (see
        // AppAbiDetectorTest); sourceDir points at the fake APK.
        app.getApplicationInfo().nativeLibraryDir = libDir.getPath();
        app.getApplicationInfo().sourceDir = apk.getPath();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** Runs the main looper, with background work going on, until the condition holds. */
    public static boolean awaitMain(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline is on the wall clock, so 20000 means about 20 real seconds, however far the
        // looper's fake clock moves. A condition that already holds returns true at once, without
        // idling.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            // Each round advances the main looper's clock by 100 ms and runs the tasks that fall
            // due, then sleeps 20 ms of real time so that background threads can post their
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /** The texts a view shows, in order. */
    public static List<String> texts(View view) {
        // Walks depth-first with children in index order. Buttons and EditTexts are TextViews, so
        // their texts are included too.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first view under root that is of the given type and, when text is not null, shows it. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // Searches pre-order and returns the first match. When text is given, the match is cast to
        // TextView, so passing a type that is not a TextView together with text throws
        // ClassCastException. A null root gives null, because isInstance and instanceof are both
        // false for null.
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        // Started first and stopped in finally, so the port is freed even if a step throws.
        BackendServer backend = startBackend();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // 183 leads to arm64-v8a, the ABI whose libmmkv.so length is printed below.
            installGame(app, 183);
            // setup() runs create, start, resume and visible, so PluginMain.attach has already run
            // by the next line.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            AppHolder holder = AppHolder.getInstance();
            System.out.println("attach: top activity = " + holder.getActivityStack().getTopActivity());

            // A timeout only prints false; the prints that follow still run and show whatever
            // loading left behind.
            boolean loaded = awaitMain(() -> !holder.getConfigHolder().isConfigMissing(), 20000);
            PackConfig pack = holder.getPackConfig();
            System.out.println("config load finished: " + loaded);
            System.out.println("pack config: gameId=" + pack.gameId + " pluginId=" + pack.pluginId
                    + " baseUrl=" + pack.mainPluginConfig.getBaseUrl());
            System.out.println("storage: first start = " + holder.getStorageInitializer().isFirstStart()
                    + ", libmmkv.so extracted = " + holder.getFilePaths().getMmkvLibFile().length() + " bytes");
            System.out.println("network time: " + holder.getNetworkTime().getCurrentTime()
                    + " (device clock " + System.currentTimeMillis() + ")");
            System.out.println("real-name status: " + holder.getExpiryChecker().getStatus());
            System.out.println("event logger: initialized = " + holder.getEventLogger().isInitialized()
                    + ", rom = " + holder.getEventLogger().getDeviceInfo().rom
                    + ", uuid = " + holder.getEventLogger().getDeviceInfo().uuid);
            System.out.println("plugin config: toast update = " + holder.getConfigHolder().isToastUpdate()
                    + ", play time limited = " + holder.getConfigHolder().isPlayTimeLimited());
            // backend.requests, printed next, lists every request line the server had recorded by
            // then, including those from this second fetch.
            System.out.println("plugin config: fetchConfig() again = " + new PluginConfigLoader().fetchConfig());
            System.out.println("backend saw: " + backend.requests);

            holder.getEventLogger().enqueue(new LogEvent("example_event"), true);
            // Treats the device info's network label turning non-null as the sign that the forced
            // flush ran.
            boolean flushed = awaitMain(() -> holder.getEventLogger().getDeviceInfo().network != null, 5000);
            System.out.println("event log: forced flush done = " + flushed + ", network label = "
                    + holder.getEventLogger().getDeviceInfo().network);

            // Two dialogs are expected: the update prompt, whose class is CommonDialog, and the
            // real-name form. If fewer appear within 10 s, prompt or form stays null, find returns
            // null, and the performClick or setText below throws NullPointerException.
            awaitMain(() -> ShadowDialog.getShownDialogs().size() >= 2, 10000);
            View prompt = null;
            View form = null;
            // Every dialog that is not a CommonDialog is assigned to form, so with more than two
            // dialogs the last one shown wins.
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                System.out.println("dialog " + dialog.getClass().getSimpleName() + " showing = " + dialog.isShowing()
                        + ": " + texts(dialog.getWindow().getDecorView()));
                if (dialog.getClass().getSimpleName().equals("CommonDialog")) {
                    prompt = dialog.getWindow().getDecorView();
                } else {
                    form = dialog.getWindow().getDecorView();
                }
            }

            find(prompt, Button.class, "前往更新").performClick();
            // getNextStartedActivity returns the intent the click launched, and its data string is
            // the link that was opened. If nothing was started it returns null, and getDataString
            // throws.
            System.out.println("update prompt: 前往更新 opened " + shadowOf(app).getNextStartedActivity().getDataString()
                    + ", prompt still shown = " + prompt.isShown());

            EditText name = find(form, EditText.class, null);
            name.setText("张三");
            // The ID field is taken as the child right after the name field in the same parent, so
            // this depends on the form's layout order. If the name field is the last child,
            // getChildAt gives null and setText throws.
            EditText id = (EditText) ((ViewGroup) name.getParent()).getChildAt(((ViewGroup) name.getParent()).indexOfChild(name) + 1);
            id.setText("123");
            find(form, Button.class, "提交").performClick();
            // Prints everything the form shows after the 3-character ID was submitted.
            System.out.println("real-name form: a 3-character ID shows " + texts(form));
            // In the 18-digit resident ID layout, digits 7 to 14 are the birth date, here
            // 20150101, which makes the holder a minor.
            id.setText("110101201501011233");
            find(form, Button.class, "提交").performClick();
            // postedData is filled on the server's own thread, which is why the loop keeps polling
            // until the real-name POST's data field appears.
            awaitMain(() -> !backend.postedData.isEmpty(), 10000);
            System.out.println("real-name form: a minor's ID closes it = " + !form.isShown()
                    + ", anti-addiction state = " + MMKV.defaultMMKV().decodeInt("antiAddictionState", -1)
                    + ", posted " + backend.postedData);
            // Takes the activity through the rest of its lifecycle before the backend is stopped
            // in finally.
            game.pause().stop().destroy();
        } finally {
            backend.stop();
        }
    }
}
