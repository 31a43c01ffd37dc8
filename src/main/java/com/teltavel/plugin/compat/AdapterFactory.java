package com.teltavel.plugin.compat;

import com.google.gson.reflect.TypeToken;

/**
 * Gives an adapter for the types it handles and null for the others.
 */
public interface AdapterFactory {
    <T> BaseAdapter<T> create(Gson gson, TypeToken<T> typeToken);
}
