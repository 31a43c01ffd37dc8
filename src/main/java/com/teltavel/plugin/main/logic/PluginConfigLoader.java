/*
 * Fetches the plugin config over HTTP, keeps it in the shared config holder, and mirrors the raw
 * JSON in epPluginConfigData.json under the disk cache dir. fetchConfig is the short, bounded
 * path: a few quick tries, then a fallback to the cached file, with the outcome reported as a
 * code. downloadConfig and uploadData are long retry loops with growing waits, and they only write
 * the response body to that same cache file. Each request goes through a copy of the shared HTTP
 * client with its own timeouts, and each one forces the network.
 */
package com.teltavel.plugin.main.logic;

import android.os.SystemClock;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.teltavel.plugin.lib.CachePolicy;
import com.teltavel.plugin.compat.CommonUtils;
import com.teltavel.plugin.compat.IdCardException;
import com.teltavel.plugin.compat.DeviceInfo;
import com.teltavel.plugin.lib.FormData;
import com.teltavel.plugin.compat.HttpClient;
import com.teltavel.plugin.compat.HttpRequest;
import com.teltavel.plugin.compat.HttpResponse;
import com.teltavel.plugin.compat.ResponseBody;
import com.teltavel.plugin.compat.Gson;
import com.teltavel.plugin.compat.PluginException;
import com.teltavel.plugin.compat.AppHolder;
import com.teltavel.plugin.compat.RealCall;
import com.teltavel.plugin.main.logic.model.EpPluginConfig;
import com.teltavel.plugin.main.logic.packconfig.model.PackConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class PluginConfigLoader {
    /**
     * Builds the config URL from the pack config template by substituting ${baseUrl}, ${pluginId}
     * and ${timestamp}. A "mid" parameter is appended only when the session state is -1, the ABI
     * type is neither 3 nor 62 (x86 and x86_64), and both device identifiers are non-empty.
     */
    private String buildRequestUrl() {
        PackConfig config = AppHolder.getInstance().getPackConfig();
        String baseUrl = config.mainPluginConfig.getBaseUrl();
        String requestUrl = config.mainPluginConfig.getPluginConfigUrl().replace("${baseUrl}", baseUrl).replace("${pluginId}", config.pluginId);
        // Current time in seconds, rounded down to a five-minute boundary
        long window = (int) ((AppHolder.getInstance().getNetworkTime().getCurrentTime() / 1000) / 300);
        // Example: a network time of 1,000,123 ms gives 1000 s and window 3, so ${timestamp}
        // becomes 900, and every request in the same five-minute span carries the same timestamp
        // value.
        String timedUrl = requestUrl.replace("${timestamp}", String.valueOf(window * 300));
        if (AppHolder.getInstance().getExpiryChecker().getStatus() == -1) {
            int abi = new AppAbiDetector().resolveEabi();
            if (abi != 3 && abi != 62) {
                DeviceInfo deviceData = AppHolder.getInstance().getEventLogger().getDeviceInfo();
                String systemDeviceId = deviceData.systemDeviceId;
                String androidId = deviceData.androidId;
                if (!CommonUtils.isEmpty(systemDeviceId) && !CommonUtils.isEmpty(androidId)) {
                    // The mid value is the MD5 hex of androidId followed by systemDeviceId, and it
                    // is appended with a leading & and no ? added.
                    return new StringBuilder(timedUrl).append("&mid=").append(EncryptUtils.encryptMD5ToString(androidId + systemDeviceId)).toString();
                }
                return timedUrl;
            }
            return timedUrl;
        }
        return timedUrl;
    }

    /**
     * Returns 0 when a fresh config was fetched and installed, 1 when the network failed but the
     * cached file parsed, and 3 when neither produced a config; in the last case the holder keeps
     * whatever config was set before.
     */
    public int fetchConfig() {
        HttpClient.Builder clientBuilder = new HttpClient.Builder(AppHolder.getInstance().getHttpClient());
        // Three-second timeouts keep each attempt short, because the whole loop is also bounded by
        // a two-second budget.
        clientBuilder.connectTimeout(3L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(3L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(3L, TimeUnit.SECONDS);
        HttpClient newClient = new HttpClient(clientBuilder);
        String requestUrl = buildRequestUrl();
        HttpRequest.Builder requestBuilder = new HttpRequest.Builder().cachePolicy(CachePolicy.FORCE_NETWORK);
        requestBuilder.get();
        requestBuilder.url(requestUrl);
        HttpRequest request = requestBuilder.build();
        boolean fetched = false;
        long beginTime = SystemClock.elapsedRealtime();
        long timeConsumed = 0;
        // timeConsumed is the time since beginTime, so the loop ends after about 2000 ms or
        // after the five attempts that i allows, whichever comes first.
        for (int i = 0; timeConsumed < 2000 && i <= 4 && !fetched; i++) {
            // PluginException, IdCardException and IOException are swallowed, including the ones
            // thrown below for a non-success status or a missing body, and the loop simply moves
            // on to the next attempt.
            try {
                RealCall call = newClient.newCall(request);
                try (HttpResponse response = call.execute()) {
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            InputStream responseInput = responseBody.byteStream();
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int len = responseInput.read(buffer);
                                if (len <= -1) {
                                    break;
                                }
                                outputStream.write(buffer, 0, len);
                            }
                            outputStream.flush();
                            responseInput.close();
                            // Buffer the body so it can be parsed and then written to the cache
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                            // ByteArrayInputStream ignores the read limit, so the later reset
                            // returns to offset 0 even after Gson's reader has consumed the whole
                            // buffer.
                            inputStream.mark(0);
                            EpPluginConfig fetchedConfig = new Gson().fromJson(new InputStreamReader(inputStream), EpPluginConfig.class);
                            AppHolder.getInstance().getConfigHolder().setConfig(fetchedConfig);
                            readCachedConfig();
                            inputStream.reset();
                            saveCachedConfig(inputStream);
                            fetched = true;
                        } else {
                            throw new IOException("response body is null");
                        }
                    } else {
                        throw new IOException("response error code:" + response.code());
                    }
                }
            } catch (PluginException | IdCardException | IOException ignored) {
            }
            // This sleep runs after every pass, successful or not, and before timeConsumed is
            // measured, so the two-second budget allows only a few tries; a single slow call can
            // also carry the total well past 2000 ms.
            SystemClock.sleep(500L);
            timeConsumed = SystemClock.elapsedRealtime() - beginTime;
        }
        if (!fetched) {
            // Fall back to the config cached on disk
            EpPluginConfig cachedConfig = readCachedConfig();
            if (cachedConfig != null) {
                AppHolder.getInstance().getConfigHolder().setConfig(cachedConfig);
                return 1;
            }
            return 3;
        }
        return 0;
    }

    /**
     * Posts data as the form field "data" and retries up to 16 times. The method blocks the
     * calling thread for minutes in the worst case and reports no result.
     */
    public void uploadData(String data) {
        HttpClient.Builder clientBuilder = new HttpClient.Builder(AppHolder.getInstance().getHttpClient());
        clientBuilder.connectTimeout(12L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(12L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(12L, TimeUnit.SECONDS);
        HttpClient newClient = new HttpClient(clientBuilder);
        PackConfig config = AppHolder.getInstance().getPackConfig();
        String baseUrl = config.mainPluginConfig.getBaseUrl();
        // Only ${baseUrl} is substituted here; unlike buildRequestUrl, this URL gets no plugin id,
        // timestamp or mid.
        String url = config.mainPluginConfig.getPostRealNameDataUrl().replace("${baseUrl}", baseUrl);
        FormData.Builder builder = new FormData.Builder();
        builder.add("data", data);
        HttpRequest.Builder post = new HttpRequest.Builder().cachePolicy(CachePolicy.FORCE_NETWORK);
        FormData body = builder.build();
        post.method("POST", body);
        post.url(url);
        final HttpRequest request = post.build();
        long sleepTime = 2000;
        Random random = new Random();
        // nextInt(4000) already yields 0 to 3999, so the modulo leaves the value unchanged. The
        // jitter is drawn once per call, so every step grows the wait by the same amount.
        final int delay = random.nextInt(4000) % 4001;
        boolean cached = false;
        for (int i = 0; i <= 15 && !cached; i++) {
            try {
                RealCall call = newClient.newCall(request);
                try (HttpResponse response = call.execute()) {
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // A successful response body is written straight to the config cache
                            // file, replacing its previous contents without being parsed.
                            saveCachedConfig(responseBody.byteStream());
                            cached = true;
                        } else {
                            throw new IOException("response body is null");
                        }
                    } else {
                        throw new IOException("response error code:" + response.code());
                    }
                }
            } catch (PluginException | IdCardException | IOException ignored) {
            }
            // Back off with a growing, jittered delay, capped once it reaches a minute
            if (sleepTime < 60000) {
                // Example with delay 1000: the waits are 7000, 12000, 17000 ms and so on, until
                // sleepTime reaches 62000 and stops growing. The final wait can therefore exceed a
                // minute by less than 8000 ms.
                sleepTime += 4000 + delay;
            }
            long start = SystemClock.elapsedRealtime();
            // Sleeping in one-second steps until the elapsed time reaches sleepTime rounds each
            // wait up to a whole number of seconds.
            while (SystemClock.elapsedRealtime() - start < sleepTime) {
                SystemClock.sleep(1000L);
            }
        }
    }

    /**
     * Uses the same retry and backoff scheme as uploadData, but sends a GET to the URL from
     * buildRequestUrl. It stores the body in the cache file without parsing it or touching the
     * config holder, so the new file is seen only by a later cache read.
     */
    public void downloadConfig() {
        HttpClient.Builder clientBuilder = new HttpClient.Builder(AppHolder.getInstance().getHttpClient());
        clientBuilder.connectTimeout(12L, TimeUnit.SECONDS);
        clientBuilder.readTimeout(12L, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(12L, TimeUnit.SECONDS);
        HttpClient newClient = new HttpClient(clientBuilder);
        String requestUrl = buildRequestUrl();
        HttpRequest.Builder requestBuilder = new HttpRequest.Builder().cachePolicy(CachePolicy.FORCE_NETWORK);
        requestBuilder.get();
        requestBuilder.url(requestUrl);
        final HttpRequest request = requestBuilder.build();
        long sleepTime = 2000;
        Random random = new Random();
        final int delay = random.nextInt(4000) % 4001;
        boolean cached = false;
        for (int i = 0; i <= 15 && !cached; i++) {
            try {
                RealCall call = newClient.newCall(request);
                try (HttpResponse response = call.execute()) {
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            saveCachedConfig(responseBody.byteStream());
                            cached = true;
                        } else {
                            throw new IOException("response body is null");
                        }
                    } else {
                        throw new IOException("response error code:" + response.code());
                    }
                }
            } catch (PluginException | IdCardException | IOException ignored) {
            }
            // Back off with a growing, jittered delay, capped once it reaches a minute
            if (sleepTime < 60000) {
                sleepTime += 4000 + delay;
            }
            long start = SystemClock.elapsedRealtime();
            while (SystemClock.elapsedRealtime() - start < sleepTime) {
                SystemClock.sleep(1000L);
            }
        }
    }

    /**
     * Any failure, including a missing file or bad JSON, yields null instead of an exception.
     */
    private EpPluginConfig readCachedConfig() {
        File file = new File(AppHolder.getInstance().getFilePaths().getDiskCacheDir(), "epPluginConfigData.json");
        try (FileInputStream stream = new FileInputStream(file);
             InputStreamReader reader = new InputStreamReader(stream)) {
            return new Gson().fromJson(reader, EpPluginConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the stream to epPluginConfigData.json, replacing the file's previous contents.
     */
    private void saveCachedConfig(InputStream inputStream) {
        File diskCacheDir = AppHolder.getInstance().getFilePaths().getDiskCacheDir();
        File cacheFile = new File(diskCacheDir, "epPluginConfigData.json");
        FileIOUtils.writeFileFromIS(cacheFile, inputStream);
    }
}
