/*
 * Factory giving a new empty ConcurrentHashMap for every request, which rejects null keys and
 * values; its argument is unused.
 */
package com.teltavel.plugin.compat;

import java.util.concurrent.ConcurrentHashMap;

class ConcurrentMapCreator<T> implements Factory<T> {
    ConcurrentMapCreator(ObjectCreatorFactory objectCreatorFactory) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public T create() {
        return (T) new ConcurrentHashMap<Object, Object>();
    }
}
