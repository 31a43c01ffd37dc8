/*
 * Supplies a new, empty LinkedHashSet on each call, cast to the requested type, so sets it makes
 * keep insertion order.
 */
package com.teltavel.plugin.compat;

import java.util.LinkedHashSet;

class LinkedSetFactory<T> implements Factory<T> {
    /**
     * The factory argument is not kept.
     */
    LinkedSetFactory(ObjectCreatorFactory objectCreatorFactory) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public T create() {
        return (T) new LinkedHashSet<Object>();
    }
}
