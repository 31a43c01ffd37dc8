/*
 * Runs the plug-in end to end under Robolectric against a local backend serving edited copies of
 * the stub config and digest. Each test calls start, which resets the process state, writes the
 * files and launches the game, then waits until the config has loaded. After that it drives the
 * update prompt, the real-name form and the minor reminder through the shown dialogs and the main
 * looper. stop waits for background work so one test's requests do not spill into the next.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltavel.plugin.backend.BackendServer;
import com.teltavel.plugin.example.HostExample;
import com.teltavel.plugin.main.logic.PluginUpdateChecker;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collection;
import java.util.List;

/**
 * The dialogs that open once the game's main activity is on top.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogFlowsTest {
    /**
     * Has no title and shows a WebView, so the tracker takes it for a game window with no class
     * name configured.
     */
    public static class WebGame extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(new WebView(this));
        }
    }

    /**
     * Keeps its title bar, so by default its SurfaceView alone does not make it the main activity.
     */
    public static class TitledSurface extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new SurfaceView(this));
        }
    }

    /**
     * Local backend for this test; it records the requests it handled and the bodies it received.
     */
    private BackendServer backend;
    private Application app;
    private AppHolder holder;
    private ActivityController<HostExample.GameActivity> game;
    /**
     * Set only when start is asked to cover the game with another activity.
     */
    private ActivityController<Activity> other;

    /**
     * Starts the game with the served plugin config changed by the pairs of texts given, and the
     * digest listing this plug-in at digestVersion; with otherOnTop a plain activity covers the game.
     */
    private void start(boolean otherOnTop, String digestVersion, String... configChanges) throws Exception {
        // Clears the process-wide singletons left by the previous test before a new backend and
        // game start.
        PluginRuntimeTest.resetProcess();
        File data = Files.createTempDirectory("backend").toFile();
        String config = new String(Files.readAllBytes(new File("stubs/backend/plugin_config.json").toPath()));
        // Changes come as (old, new) pairs. Each replace swaps every occurrence, so an old text
        // must be distinct in the stub file. An odd count throws when i + 1 runs past the end.
        for (int i = 0; i < configChanges.length; i += 2) {
            config = config.replace(configChanges[i], configChanges[i + 1]);
        }
        Files.write(new File(data, "plugin_config.json").toPath(), config.getBytes());
        String digest = new String(Files.readAllBytes(new File("stubs/backend/plugin_digest.json").toPath()));
        // The stub digest lists this plug-in at 1.2.0. Replacing that text sets the version the
        // update check compares against.
        Files.write(new File(data, "plugin_digest.json").toPath(), digest.replace("1.2.0", digestVersion).getBytes());
        backend = HostExample.startBackend(data);
        app = RuntimeEnvironment.getApplication();
        HostExample.installGame(app, 183);
        game = Robolectric.buildActivity(HostExample.GameActivity.class).setup();
        // The covering activity is set up after the game, so it becomes the top activity.
        if (otherOnTop) {
            other = Robolectric.buildActivity(Activity.class).setup();
        }
        holder = AppHolder.getInstance();
        // Waits up to 20 seconds for the config to arrive. All later steps read it through the
        // holder.
        assertTrue(HostExample.awaitMain(() -> !holder.getConfigHolder().isConfigMissing(), 20000));
    }

    @After
    public void stop() throws InterruptedException {
        // Waits until the plug-in's background work and the backend are idle, so the next test's
        // reset does not race them.
        PluginRuntimeTest.awaitBackgroundWork(backend);
    }

    @SuppressWarnings("unchecked")
    private <T extends Dialog> T awaitShown(Class<T> type) throws InterruptedException {
        // The lambda can only write to an array element. On each poll the last showing dialog of
        // the type wins.
        Object[] found = new Object[1];
        assertTrue(type.getSimpleName(), HostExample.awaitMain(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(dialog) && dialog.isShowing()) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        }, 10000));
        return (T) found[0];
    }

    private static List<String> texts(Dialog dialog) {
        return HostExample.texts(dialog.getWindow().getDecorView());
    }

    private void click(View view) {
        view.performClick();
        // Runs the work that the click posted to the main looper, such as dismissal.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainActivityByClassNameOrWindow() throws Exception {
        start(false, "1.2.0");
        ActivityTracker tracker = holder.getActivityTracker();
        Activity titled = Robolectric.buildActivity(TitledSurface.class).setup().get();
        NativeActivity nativeActivity = Robolectric.buildActivity(NativeActivity.class).get();
        assertTrue(tracker.isMainActivity(game.get()));
        // With no attach class names configured, a no-title WebView window and a NativeActivity
        // also count as main.
        assertTrue(tracker.isMainActivity(Robolectric.buildActivity(WebGame.class).setup().get()));
        assertTrue(tracker.isMainActivity(nativeActivity));
        assertFalse(tracker.isMainActivity(titled));

        // Once a name is configured, only activities matching a listed name count. The game and
        // the native activity stop qualifying, and the titled one starts.
        holder.getPackConfig().mainPluginConfig.getAttachClassNames().add("TitledSurface");
        assertTrue(tracker.isMainActivity(titled));
        assertFalse(tracker.isMainActivity(game.get()));
        assertFalse(tracker.isMainActivity(nativeActivity));
    }

    @Test
    public void updatePromptCancelsOrOpensTheRightPage() throws Exception {
        // Reads the private queue of the EventQueue singleton by reflection to count what start
        // enqueues.
        Field queue = com.teltavel.plugin.main.widget.EventQueue.class.getDeclaredField("queue");
        queue.setAccessible(true);
        Collection<?> events = (Collection<?>) queue.get(com.teltavel.plugin.main.widget.EventQueue.getInstance());
        int eventsBefore = events.size();
        start(false, "1.2.0");
        CommonDialog prompt = awaitShown(CommonDialog.class);
        // The title, message and both buttons are the dialog's texts in layout order.
        assertEquals(List.of("提示", "发现新版本，是否前往更新？", "取消", "前往更新"), texts(prompt));
        assertTrue(backend.requests.contains("GET /plugin/digest?gameId=10001"));
        // Starting the game with an update available adds exactly one event to the queue.
        assertEquals(eventsBefore + 1, events.size());

        click(prompt.negativeButton);
        assertFalse(prompt.isShowing());

        PluginUpdateChecker checker = holder.getConfigHolder().getUpdateChecker();
        // Asks for the prompt again after the cancel. Idling the looper lets it be posted and
        // shown.
        checker.waitForActivityAndPrompt();
        shadowOf(Looper.getMainLooper()).idle();
        CommonDialog second = awaitShown(CommonDialog.class);
        click(second.positiveButton);
        assertFalse(second.isShowing());
        // With no assistant app installed, the positive button opens the backend's assistant
        // download page.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18723/assistant/download", opened.getDataString());

        PackageInfo assistant = new PackageInfo();
        assistant.packageName = "com.teltavel.modplugin";
        // Once the assistant package is installed, the same button opens the jump page instead,
        // with that package name in the query.
        shadowOf(app.getPackageManager()).installPackage(assistant);
        checker.waitForActivityAndPrompt();
        shadowOf(Looper.getMainLooper()).idle();
        click(awaitShown(CommonDialog.class).positiveButton);
        assertEquals("http://127.0.0.1:18723/assistant/jump?packageName=com.teltavel.modplugin",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        // Digest version 1.10 is newer than the installed plug-in, and force_update is switched on
        // in the config.
        start(false, "1.10", "\"force_update\": false", "\"force_update\": true");
        CommonDialog prompt = awaitShown(CommonDialog.class);
        // A forced prompt has no cancel button.
        assertNull(prompt.negativeButton);
        // -2 is WRAP_CONTENT for the window width.
        assertEquals(-2, prompt.getWindow().getAttributes().width);
        assertEquals("当前版本已停止使用，请更新后继续。", prompt.messageView.getText().toString());
        click(prompt.positiveButton);
        // The positive button opens the update page, but the forced prompt stays showing.
        assertTrue(prompt.isShowing());
    }

    @Test
    public void versionsCompareNumerically() throws Exception {
        // Parts compare as numbers, so 10 beats 9. A missing part counts as 0, so 1.2 equals 1.2.0
        // and 1.2.1 is newer than 1.2.
        assertEquals(1, PluginUpdateChecker.compareVersions("1.10", "1.9"));
        assertEquals(0, PluginUpdateChecker.compareVersions("1.2", "1.2.0"));
        assertEquals(1, PluginUpdateChecker.compareVersions("1.2.1", "1.2"));
        assertEquals(-1, PluginUpdateChecker.compareVersions("1.1.0", "1.1.1"));

        // A digest version that is not numeric does not count as newer, so no update is needed.
        start(false, "1.x");
        PluginUpdateChecker checker = holder.getConfigHolder().getUpdateChecker();
        // Waits until the digest has been fetched so needsUpdate answers from it.
        assertTrue(HostExample.awaitMain(() -> backend.requests.contains("GET /plugin/digest?gameId=10001"), 10000));
        assertFalse(checker.needsUpdate());
    }

    @Test
    public void realNameFormChecksAndRecordsTheEntry() throws Exception {
        // Digest 1.0.0 is not newer, so no update prompt shows and the real-name form opens first.
        start(false, "1.0.0");
        RealNameFormDialog form = awaitShown(RealNameFormDialog.class);
        ActivityTracker tracker = holder.getActivityTracker();
        Field owners = ActivityTracker.class.getDeclaredField("dialogsByOwner");
        owners.setAccessible(true);
        // The tracker keeps the game's dialogs in a map keyed by number. The form is filed under
        // key 3 while it shows.
        assertTrue(((java.util.Map<?, java.util.Map<?, ?>>) owners.get(tracker)).get(game.get()).containsKey(3));
        // -1 is MATCH_PARENT, so the form spans the window width.
        assertEquals(-1, form.getWindow().getAttributes().width);
        assertTrue(NotchManager.getInstance().isInitialized());
        Field impl = NotchManager.class.getDeclaredField("impl");
        impl.setAccessible(true);
        assertTrue(impl.get(NotchManager.getInstance()) instanceof AndroidPNotch);
        // The form refuses a replacement dismiss listener.
        assertThrows(UnsupportedOperationException.class, () -> form.setOnDismissListener(null));

        // Submitting empty fields shows the error view and keeps the form open.
        form.submit();
        assertEquals(View.VISIBLE, form.errorView.getVisibility());
        form.nameInput.setText("张三");
        form.idInput.setText("1234");
        form.submit();
        assertEquals("身份证号格式不正确", form.errorView.getText().toString());
        assertTrue(form.isShowing());

        // A valid 18-character ID closes the form, removes it from the owner map and stores the
        // ID's eight date digits. It sets real-name state "1" and antiAddictionState 1, then posts
        // the name and ID as JSON.
        form.idInput.setText("110101199003071233");
        form.submit();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isShowing());
        assertFalse(((java.util.Map<?, java.util.Map<?, ?>>) owners.get(tracker)).get(game.get()).containsKey(3));
        assertEquals("19900307", IdentityStore.getInstance().identityDate);
        assertEquals("1", IdentityStore.getInstance().realNameState);
        assertEquals(1, MMKV.defaultMMKV().decodeInt("antiAddictionState", -1));
        assertTrue(HostExample.awaitMain(() -> !backend.postedData.isEmpty(), 10000));
        assertEquals("{\"name\":\"张三\",\"idCard\":\"110101199003071233\"}", backend.postedData.get(0));
    }

    @Test
    public void configStatusOneSeedsAnAdult() throws Exception {
        // Config status "1" stores antiAddictionState 1 without asking the player, so neither the
        // form nor the reminder opens.
        start(false, "1.0.0", "\"status\": \"0\"", "\"status\": \"1\"");
        assertTrue(HostExample.awaitMain(() -> MMKV.defaultMMKV().decodeInt("antiAddictionState", -1) == 1, 10000));
        // A condition that is never true just waits 1.5 seconds, giving any late dialog time to
        // show.
        HostExample.awaitMain(() -> false, 1500);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof RealNameFormDialog || dialog instanceof AntiAddictionDialog);
        }
    }

    /** Brings the game back on top of the other activity. */
    private void gameOnTop() {
        // Pausing the covering activity and then pausing and resuming the game makes the game the
        // resumed top activity again.
        other.pause();
        game.pause().resume();
    }

    @Test
    public void minorReminderEndsTheGame() throws Exception {
        // The changed cycle times make the current moment fall in the restricted time for minors,
        // as the reminder below shows.
        start(true, "1.0.0", "\"start\": \"20:00\"", "\"start\": \"00:00\"", "\"end\": \"21:00\"", "\"end\": \"00:00\"");
        HostExample.awaitMain(() -> false, 2000);
        // Nothing shows while another activity covers the game and no minor state is set.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // State 0 marks a minor, so the reminder opens once the game is back on top.
        holder.getStorageInitializer().setAntiAddictionState(0);
        gameOnTop();
        AntiAddictionDialog reminder = awaitShown(AntiAddictionDialog.class);
        assertEquals(List.of("防沉迷提示", "根据防沉迷规定，未成年人当前时段不能进入游戏。", "退出游戏"), texts(reminder));
        click(HostExample.find(reminder.getWindow().getDecorView(), TextView.class, "退出游戏"));
        // The exit button finishes the game activity.
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void allowedPeriodDefersTheReminder() throws Exception {
        // Every day is listed, and the allowed period runs from 00:00 to 23:59, so a minor may
        // play now.
        start(true, "1.0.0", "[\"5\", \"6\", \"7\"]", "[\"1\", \"2\", \"3\", \"4\", \"5\", \"6\", \"7\"]",
                "\"start\": \"20:00\"", "\"start\": \"00:00\"", "\"end\": \"21:00\"", "\"end\": \"23:59\"");
        CommonDialog onOther = CommonDialog.builder().setTitle("t").setMessage("m").setPositiveText("ok")
                .setNegativeText("no").create(other.get(), null);
        onOther.show();
        holder.getStorageInitializer().setAntiAddictionState(0);
        gameOnTop();
        // The test waits until the dialog shown over the other activity is gone after the game
        // returns to the top.
        assertTrue(HostExample.awaitMain(() -> !onOther.isShowing(), 10000));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AntiAddictionDialog);
        }
        long now = holder.getNetworkTime().getCurrentTime();
        long end = AntiAddictionDialog.allowedPeriodEnd(now);
        // Advances the main looper one second past the end of the allowed period, measured from
        // the plug-in's network time. The deferred reminder fires then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end - now + 1000));
        assertNotNull(awaitShown(AntiAddictionDialog.class));
    }

    @Test
    public void activityDialogsCloseWithItAndDismissAllClosesEveryOne() throws Exception {
        start(false, "1.0.0");
        RealNameFormDialog form = awaitShown(RealNameFormDialog.class);
        // A second activity is set up on top with its own dialog. Destroying that activity must
        // close its dialog.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        CommonDialog onSecond = CommonDialog.builder().create(second.get(), null);
        onSecond.show();
        shadowOf(Looper.getMainLooper()).idle();
        second.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(onSecond.isShowing());

        CommonDialog onGame = CommonDialog.builder().create(game.get(), null);
        onGame.show();
        shadowOf(Looper.getMainLooper()).idle();
        // dismissAll closes every tracked dialog, including the real-name form and one shown
        // directly on the game.
        holder.getActivityTracker().dismissAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isShowing());
        assertFalse(onGame.isShowing());
    }
}
