/*
 * A factory that makes an empty TreeSet with natural ordering, cast to T.
 */
package com.teltavel.plugin.compat;

import java.util.TreeSet;

class SortedSetCreator<T> implements Factory<T> {
    SortedSetCreator(ObjectCreatorFactory objectCreatorFactory) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public T create() {
        return (T) new TreeSet<Object>();
    }
}
