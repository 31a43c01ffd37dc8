/*
 * Checks for a newer plug-in build and prompts the user. fetchUpdateInfo runs on a cached thread
 * pool, downloads a JSON digest from a URL built from the config template, keeps the entry whose
 * package name matches this plug-in, records the installed version and then posts a
 * checkPluginAppUpdate event. needsUpdate compares those two stored values, so it returns false
 * until a fetch has succeeded. waitForActivityAndPrompt blocks until the top activity is visible,
 * then signals a main-looper handler that builds the update dialog with a cancel listener and a
 * download listener.
 */
package com.teltavel.plugin.main.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.blankj.utilcode.util.ThreadUtils;
import com.teltavel.plugin.compat.AppHolder;
import com.teltavel.plugin.compat.CommonDialog;
import com.teltavel.plugin.compat.DialogCallback;
import com.teltavel.plugin.compat.Gson;
import com.teltavel.plugin.compat.HttpClient;
import com.teltavel.plugin.compat.HttpRequest;
import com.teltavel.plugin.compat.HttpResponse;
import com.teltavel.plugin.compat.IdCardException;
import com.teltavel.plugin.compat.PluginException;
import com.teltavel.plugin.compat.Request;
import com.teltavel.plugin.compat.ResponseBody;
import com.teltavel.plugin.main.logic.model.PluginAppDigest;
import com.teltavel.plugin.main.widget.EventQueue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class PluginUpdateChecker {
  private String installedVersion;
  /**
   * Written on the pool thread by fetchUpdateInfo and read later by needsUpdate; null until a
   * response lists this package.
   */
  private PluginAppDigest.ApkDigest matchedDigest;
  private boolean updateFetched;// 远程版本号已经获取到
  /**
   * Bound to the main looper, so the dialog is built on the UI thread; only message 1 is acted on.
   */
  private Handler handler =
      new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          if (msg.what == 1) {
            Activity activity = AppHolder.getInstance().getActivityStack().getTopActivity();
            DialogCallback dialogCallback = new DialogCallback(activity);
            CommonDialog.Builder builder = CommonDialog.builder();

            String message;
            EpPluginConfigHolder holder = AppHolder.getInstance().getConfigHolder();
            // On a forced update, the message text is getForceUpdateTips(). Otherwise it is
            // getToastUpdateTips().
            if (holder.isForceUpdate()) {
              builder.enableForceUpdate();
              message = holder.getForceUpdateTips();
            } else {
              message = holder.getToastUpdateTips();
            }
            builder.setTitle("提示").setMessage(message);
            builder
                .setNegativeText("取消")
                .setNegativeListener(new UpdateCancelListener(PluginUpdateChecker.this));
            builder
                .setPositiveText("前往更新")
                .setPositiveListener(
                    new UpdateDownloadListener(PluginUpdateChecker.this, holder));
            // With cancel disabled, back presses and outside taps cannot close it; only the
            // buttons can, and on a forced update the positive button leaves it open.
            builder.setCancelable(false);
            CommonDialog dialog = builder.create(activity, dialogCallback);
            dialog.show();
          }
        }
      };

  /**
   * 判断此次是否有更新内容
   */
  public boolean needsUpdate() {
    boolean newer = false;
    // True only when a digest matched this package and its version is greater than
    // installedVersion. It stays false before a fetch succeeds and when no entry matched.
    if (matchedDigest != null) {
      try {
        // The remote version is passed first, so a result of 1 means the remote version is newer
        // than the installed one.
        newer = (compareVersions(matchedDigest.version, installedVersion) == 1);
      } catch (NumberFormatException e) {
        // 版本号格式不正确时视为无更新
      }
    }
    return newer;
  }

  /**
   * 比较两个版本号的大小：0表示相同，1表示前者大于后者，-1表示前者小于后者
   */
  public static int compareVersions(String local, String remote) {
    // Compares dot-separated integer parts, not text. Any non-numeric part throws
    // NumberFormatException, and a null argument throws NullPointerException.
    int result = 0;
    if (local.equals(remote)) {
      return result;
    }
    String[] version1Array = local.split("\\.");
    String[] version2Array = remote.split("\\.");
    int index = 0;
    int minLen = Math.min(version1Array.length, version2Array.length);
    long diff = 0;

    // Stops at the first differing part, e.g. "1.10" vs "1.9" gives diff 10 - 9 = 1, so the result
    // is 1 even though "1.10" sorts lower as text.
    while (index < minLen
        && (diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index]))
            == 0) {
      index++;
    }
    if (diff == 0) {
      for (int i = index; i < version1Array.length; i++) {
        if (Integer.parseInt(version1Array[i]) > 0) {
          return 1;
        }
      }

      for (int i = index; i < version2Array.length; i++) {
        if (Integer.parseInt(version2Array[i]) > 0) {
          return -1;
        }
      }
      return 0;
    } else {
      return diff > 0 ? 1 : -1;
    }
  }

  public Request<Void> fetchUpdateInfo() {
    return Request.submit(
        new Callable<Void>() {
          public Void call() {
            // Once a fetch has succeeded, later calls skip the network and do not post the event
            // again.
            if (!updateFetched) {
              HttpClient.Builder clientBuilder =
                  new HttpClient.Builder(AppHolder.getInstance().getHttpClient());
              // Copies the shared client's settings but caps each phase at 3 seconds so one
              // attempt cannot stall the retry loop.
              clientBuilder.connectTimeout(3, TimeUnit.SECONDS);
              clientBuilder.readTimeout(3, TimeUnit.SECONDS);
              clientBuilder.writeTimeout(3, TimeUnit.SECONDS);
              HttpClient client = new HttpClient(clientBuilder);
              HttpRequest request =
                  new HttpRequest.Builder().get().url(buildDownloadUrl()).build();
              long startTime = SystemClock.elapsedRealtime();
              // waitTime is the time since startTime, so the loop ends after about 2000 ms or
              // after the six attempts that i allows, whichever comes first.
              long waitTime = 0L;

              // 失败时重试，直到获取成功、次数用尽或超时
              for (int i = 0;
                  waitTime < 2000 && i <= 5 && !updateFetched;
                  waitTime = SystemClock.elapsedRealtime() - startTime) {
                // The finally counts every attempt, including one ended by an exception that is
                // not caught here.
                try {
                  try (HttpResponse response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                      throw new IOException("response error code:" + response.code());
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                      throw new IOException("response body is null");
                    }
                    InputStreamReader reader = new InputStreamReader(body.byteStream());
                    PluginAppDigest appDigest =
                        new Gson().fromJson(reader, PluginAppDigest.class);
                    String selfPackageName =
                        AppHolder.getInstance().getPackConfig().mainPluginConfig
                            .getPackageName();
                    // When several entries match, the last one wins; when none match,
                    // matchedDigest keeps its earlier value.
                    for (PluginAppDigest.ApkDigest d : appDigest.apkDigestList) {
                      if (selfPackageName.equalsIgnoreCase(d.packageName)) {
                        matchedDigest = d;
                      }
                    }
                    // The plug-in's own version, read from the pack config, not from the response.
                    installedVersion =
                        AppHolder.getInstance().getPackConfig().mainPluginConfig.getVersionName();
                    // Set only after a full parse; a PluginException, IOException or
                    // IdCardException leaves it false, so the loop tries again.
                    updateFetched = true;
                  } catch (PluginException | IOException | IdCardException ignored) {
                  }
                } finally {
                  ++i;
                }
                // Runs after every attempt, success included. If each request fails at once,
                // waitTime after each sleep is about 500, 1000, 1500 and 2000 ms, so only four
                // attempts fit.
                SystemClock.sleep(500L);
              }
              if (updateFetched) {
                // Posted only on success, so listeners are never told about a failed check.
                EventQueue.getInstance().post("checkPluginAppUpdate", null);
              }
            }

            return null;
          }
        },
        ThreadUtils.getCachedPool());
  }

  private String buildDownloadUrl() {
    String gameId = AppHolder.getInstance().getPackConfig().gameId;
    String template = AppHolder.getInstance().getConfigHolder().getPluginAppDigestUrl();
    // Every ${gameId} occurrence in the template is replaced with the pack config's gameId.
    return template.replace("${gameId}", gameId);
  }

  /**
   * Polls every 200 ms with no timeout, blocking the calling thread until an activity is visible,
   * so it should not run on the main thread.
   */
  public void waitForActivityAndPrompt() {
    for (; ; ) {
      Activity activity = AppHolder.getInstance().getActivityStack().getTopActivity();
      if (AppHolder.getInstance().getActivityChecker().isVisible(activity)) {
        break;
      }
      SystemClock.sleep(200);
    }
    // The dialog work is handed to the main-looper handler because views must be created on the UI
    // thread.
    handler.sendEmptyMessage(1);
  }
}
