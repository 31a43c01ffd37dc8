/*
 * Keeps a clock based on server time: after a sync, getCurrentTime adds the
 * SystemClock.elapsedRealtime delta to a stored network time, so later changes to the device wall
 * clock do not shift it. syncNetworkTime fetches the server's seconds value at most once an hour,
 * with one-second timeouts, and saves it together with the wall-clock time of the fetch in
 * SharedPreferences. When no fetch happens or it fails, the saved pair is projected forward by the
 * wall clock; with nothing saved, getCurrentTime uses SystemTimeProvider.now(). The monitor on
 * this guards the fields both methods share.
 */
package com.teltavel.plugin.main.logic;

import android.os.SystemClock;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.annotations.SerializedName;
import com.teltavel.plugin.compat.AppHolder;
import com.teltavel.plugin.compat.Gson;
import com.teltavel.plugin.compat.HttpClient;
import com.teltavel.plugin.compat.HttpMethods;
import com.teltavel.plugin.compat.HttpRequest;
import com.teltavel.plugin.compat.HttpResponse;
import com.teltavel.plugin.compat.IdCardException;
import com.teltavel.plugin.compat.PluginException;
import com.teltavel.plugin.compat.ResponseBody;
import com.teltavel.plugin.compat.SystemTimeProvider;
import com.teltavel.plugin.main.logic.packconfig.model.PackConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

public class EpNetworkTime {
    private boolean synced;
    private long localTimeAtSync;
    /**
     * Holds the network time in milliseconds at the moment elapsedRealtimeAtSync was taken, not a
     * difference between clocks.
     */
    private long timeOffset;
    private long elapsedRealtimeAtSync;

    private final SPUtils prefs = SPUtils.getInstance("ModPluginTimeSynPrefs");

    private static final class TimeInfo {

        @SerializedName("time")
        private long networkTime;

    }

    public synchronized long getCurrentTime() {
        // Example: offset 1,000,000 ms taken at elapsed 50,000, read at elapsed 55,000, gives
        // 1,005,000.
        return this.synced ? (SystemClock.elapsedRealtime() - this.elapsedRealtimeAtSync) + this.timeOffset : SystemTimeProvider.now();
    }

    public void syncNetworkTime() {
        boolean fetched;
        // localTime is written only by a successful fetch, so the hour counts from that fetch; the
        // absolute value also throttles when the device clock has moved back.
        long lastLocalTime = this.prefs.getLong("localTime", 0L);
        // Query the server at most once an hour
        if (Math.abs(System.currentTimeMillis() - lastLocalTime) < 3600000) {
            fetched = false;
        } else {
            PackConfig packConfig = AppHolder.getInstance().getPackConfig();
            String baseUrl = packConfig.mainPluginConfig.getBaseUrl();
            // The configured URL may hold the literal ${baseUrl} placeholder, which is replaced by
            // the configured base URL.
            String url = packConfig.mainPluginConfig.getNetworkTimeUrl().replace("${baseUrl}", baseUrl);
            HttpClient httpClient = AppHolder.getInstance().getHttpClient();
            if (httpClient == null) {
                throw null;
            }
            // The one-second timeouts are set on a new client built from the shared one, so a slow
            // time server cannot hold up the sync for long.
            HttpClient.Builder clientBuilder = new HttpClient.Builder(httpClient);
            clientBuilder.connectTimeout(1L, TimeUnit.SECONDS);
            clientBuilder.readTimeout(1L, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(1L, TimeUnit.SECONDS);
            HttpClient client = new HttpClient(clientBuilder);
            HttpRequest.Builder requestBuilder = new HttpRequest.Builder();
            requestBuilder.get();
            requestBuilder.url(url);
            HttpRequest request = requestBuilder.method(HttpMethods.GET).build();
            fetched = false;
            // Try-with-resources closes the response on every exit, including the IOExceptions
            // thrown inside.
            try (HttpResponse response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("response error code:" + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("response body is null");
                }
                InputStreamReader inputStreamReader = new InputStreamReader(body.byteStream());
                TimeInfo timeInfo = new Gson().fromJson(inputStreamReader, TimeInfo.class);
                // Server time is in seconds. The lock keeps getCurrentTime from reading a half-set
                // sync point.
                synchronized (this) {
                    // Seconds to milliseconds: a server value of 1,000 becomes an offset of
                    // 1,000,000.
                    this.timeOffset = timeInfo.networkTime * 1000;
                    this.localTimeAtSync = System.currentTimeMillis();
                    this.elapsedRealtimeAtSync = SystemClock.elapsedRealtime();
                    this.prefs.put("networkTime", this.timeOffset);
                    this.prefs.put("localTime", this.localTimeAtSync);
                    this.synced = true;
                }
                fetched = true;
            } catch (IdCardException | PluginException e) {
            } catch (IOException ignored) {
            }
        }
        if (!fetched) {
            // Fall back to the last saved sync, advanced by the local clock
            long savedNetworkTime = this.prefs.getLong("networkTime", 0L);
            long savedLocalTime = this.prefs.getLong("localTime", 0);
            // Zero means no fetch was ever saved, so getCurrentTime goes back to
            // SystemTimeProvider.
            if (savedNetworkTime == 0) {
                synchronized (this) {
                    this.synced = false;
                }
                return;
            } else {
                synchronized (this) {
                    // Example: saved network 1,000,000 and local 990,000, now 996,000, gives
                    // 1,006,000, anchored to the current elapsedRealtime.
                    this.timeOffset = (System.currentTimeMillis() - savedLocalTime) + savedNetworkTime;
                    this.elapsedRealtimeAtSync = SystemClock.elapsedRealtime();
                    this.synced = true;
                }
            }
        }
    }
}
