/*
 * Refreshes an IdentityStore's identity date and real-name state, preferring the store's cache,
 * then values already held on the store, then saved preferences. It then notifies and persists the
 * pair. The owner's fields are shared mutable state, written here before the notify and persist
 * calls read them back.
 */
package com.teltavel.plugin.compat;

import android.text.TextUtils;

import java.util.HashMap;

class IdentityRefreshTask implements Runnable {
    final IdentityStore owner;
    final ConfigListener settings;

    IdentityRefreshTask(IdentityStore owner, ConfigListener settings) {
        this.owner = owner;
        this.settings = settings;
    }

    /**
     * Loads the identity state from the cache, falling back to the saved preferences,
     * then notifies and persists it.
     */
    @Override
    public void run() {
        IdentityStore identityStore = this.owner;
        HashMap hashMap = (HashMap) IdentityStore.readCache(identityStore);
        // A non-empty cache wins, overwriting both in-memory fields before applyState.
        if (!hashMap.isEmpty()) {
            this.owner.identityDate = (String) hashMap.get("identityDate");
            this.owner.realNameState = (String) hashMap.get("realNameState");
            IdentityStore.applyState(this.owner, this.owner.identityDate, this.owner.realNameState);
        } else if (TextUtils.isEmpty(this.owner.identityDate) || TextUtils.isEmpty(this.owner.realNameState)) {
            IdentityStore prefsOwner = this.owner;
            String identityDateKey = "identity_date";
            // Reads from the store's own settings, not the listener held by this task.
            String savedDate = SharedPrefs.getString(prefsOwner.settings, identityDateKey);
            String realNameStateKey = "realname_state";
            String savedState = SharedPrefs.getString(prefsOwner.settings, realNameStateKey);
            // If either saved value is empty, the run ends with nothing notified or persisted.
            if (TextUtils.isEmpty(savedDate) || TextUtils.isEmpty(savedState)) {
                return;
            }
            this.owner.identityDate = savedDate;
            this.owner.realNameState = savedState;
        } else {
            // No cache and both fields already set: the existing values are reapplied unchanged.
            IdentityStore.applyState(this.owner, this.owner.identityDate, this.owner.realNameState);
        }
        IdentityStore notifyTarget = this.owner;
        IdentityStore.notifyIdentityChanged(notifyTarget, notifyTarget.identityDate, this.owner.realNameState);
        IdentityStore persistTarget = this.owner;
        ConfigListener listener = this.settings;
        String identityDate = persistTarget.identityDate;
        IdentityStore.persistIdentity(persistTarget, listener, identityDate, persistTarget.realNameState, true);
    }
}
