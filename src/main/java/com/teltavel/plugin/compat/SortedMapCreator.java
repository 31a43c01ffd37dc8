/*
 * A factory that makes an empty TreeMap with natural key ordering, cast to T.
 */
package com.teltavel.plugin.compat;

import java.util.TreeMap;

class SortedMapCreator<T> implements Factory<T> {
    SortedMapCreator(ObjectCreatorFactory objectCreatorFactory) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public T create() {
        return (T) new TreeMap<Object, Object>();
    }
}
