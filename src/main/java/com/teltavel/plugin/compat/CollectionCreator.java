/*
 * Object factory that answers every collection request with a new empty ArrayList, ignoring its
 * constructor argument.
 */
package com.teltavel.plugin.compat;

import java.util.ArrayList;

class CollectionCreator<T> implements Factory<T> {
    CollectionCreator(ObjectCreatorFactory objectCreatorFactory) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public T create() {
        return (T) new ArrayList<Object>();
    }
}
