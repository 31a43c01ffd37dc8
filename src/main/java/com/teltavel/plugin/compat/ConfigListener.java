/*
 * Callback pair that tells listeners whether the stored identity was removed or replaced, passing
 * its values.
 */
package com.teltavel.plugin.compat;

/**
 * Told when the stored identity changes: the identity date (yyyyMMdd) and the real-name state.
 */
public interface ConfigListener {
    void onConfigDeleted(String identityDate, String realNameState);

    void onConfigChanged(String identityDate, String realNameState);
}
