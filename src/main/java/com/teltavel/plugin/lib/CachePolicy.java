/*
 * Maps each way of treating a cached response to the OkHttp CacheControl that requests carry; the
 * single policy always goes to the server.
 */
package com.teltavel.plugin.lib;

import okhttp3.CacheControl;

/**
 * Whether a request may be answered from a cache.
 */
public enum CachePolicy {
    /** Always ask the server. */
    FORCE_NETWORK(CacheControl.FORCE_NETWORK);

    /**
     * Callers pass this value on to OkHttp.
     */
    public final CacheControl cacheControl;

    CachePolicy(CacheControl cacheControl) {
        this.cacheControl = cacheControl;
    }
}
