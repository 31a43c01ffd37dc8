/*
 * Keeps the player's identity state as a process-wide singleton. init() must run first, because
 * persisting writes to the SharedPreferences it opens. setFlag updates the fields, saves them to
 * the preferences and to the shared cache file, and then calls every listener. registerListener
 * adds a listener and immediately runs an IdentityRefreshTask for it on the calling thread.
 * readCache, applyState, persistIdentity and notifyIdentityChanged are the steps those tasks and
 * setFlag combine.
 */
package com.teltavel.plugin.compat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the player's identity: the birth date from the ID (yyyyMMdd) and the real-name state ("0"
 * minor, "1" adult), in a cache file on shared storage, so other games see it too, and in the
 * app's own preferences.
 */
public class IdentityStore {
    private static IdentityStore instance;

    String identityDate;
    String realNameState;
    SharedPreferences settings;
    /**
     * A copy-on-write list lets listeners be added while another thread is notifying, without
     * ConcurrentModificationException.
     */
    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Synchronized so that two threads calling it at the same time cannot create two instances.
     */
    public static synchronized IdentityStore getInstance() {
        if (instance == null) {
            instance = new IdentityStore();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context is used; later calls keep the existing preferences.
        if (settings == null) {
            settings = context.getSharedPreferences("identity_store", Context.MODE_PRIVATE);
        }
    }

    /**
     * Adds the listener and tells it the stored identity at once.
     */
    public void registerListener(ConfigListener listener) {
        listeners.add(listener);
        // run() is called directly, so the refresh happens on the caller's thread before this
        // method returns.
        new IdentityRefreshTask(this, listener).run();
    }

    /**
     * Stores, persists and announces a new identity.
     */
    public void setFlag(int date, int state) {
        // The ints become decimal strings, for example 20000101 and 1 give "20000101" and "1".
        applyState(this, String.valueOf(date), String.valueOf(state));
        // The fields are passed only after applyState, so the saved values and the announced
        // values are the new ones.
        persistIdentity(this, null, identityDate, realNameState, true);
        notifyIdentityChanged(this, identityDate, realNameState);
    }

    static File cacheFile() {
        // The file sits on external storage, outside the app's private directory.
        return new File(Environment.getExternalStorageDirectory(), "modplugin/identity.json");
    }

    /**
     * The cached identity, with keys identityDate and realNameState; empty when there is none.
     */
    static Map<String, String> readCache(IdentityStore store) {
        // The store argument is not used; the result depends only on the file.
        HashMap<String, String> cache = new HashMap<>();
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(cacheFile().toPath()), StandardCharsets.UTF_8));
            cache.put("identityDate", json.getString("identityDate"));
            cache.put("realNameState", json.getString("realNameState"));
        } catch (IOException | JSONException e) {
            // If the file is missing, unreadable, not JSON or lacks either key, any partial entry
            // is dropped, so callers get either both keys or neither.
            cache.clear();
        }
        return cache;
    }

    static void applyState(IdentityStore store, String identityDate, String realNameState) {
        store.identityDate = identityDate;
        store.realNameState = realNameState;
    }

    static void notifyIdentityChanged(IdentityStore store, String identityDate, String realNameState) {
        for (ConfigListener listener : store.listeners) {
            listener.onConfigChanged(identityDate, realNameState);
        }
    }

    /**
     * Saves the identity in the preferences and, when writeCache is set, in the shared cache file;
     * a cache that cannot be written is left as it was. The listener that asked is not needed.
     */
    static void persistIdentity(IdentityStore store, ConfigListener listener, String identityDate,
                                String realNameState, boolean writeCache) {
        // apply() writes the preferences in the background, and this step runs whether or not the
        // cache file is written.
        store.settings.edit().putString("identity_date", identityDate).putString("realname_state", realNameState).apply();
        if (writeCache) {
            try {
                JSONObject json = new JSONObject().put("identityDate", identityDate).put("realNameState", realNameState);
                File file = cacheFile();
                // Creates the modplugin directory when it is missing; the write below fails with
                // IOException if it still cannot be made.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                // A failed file write is only logged, and the preferences keep the new values
                // anyway.
                e.printStackTrace();
            }
        }
    }
}
