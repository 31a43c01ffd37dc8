/*
 * A factory that makes an empty ArrayDeque and casts it unchecked to the requested type T.
 */
package com.teltavel.plugin.compat;

import java.util.ArrayDeque;

class QueueCreator<T> implements Factory<T> {
    QueueCreator(ObjectCreatorFactory objectCreatorFactory) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public T create() {
        return (T) new ArrayDeque<Object>();
    }
}
