/*
 * Factory giving a new empty LinkedHashMap for every request, so entries keep insertion order; its
 * argument is unused.
 */
package com.teltavel.plugin.compat;

import java.util.LinkedHashMap;

class ComplexKeyMapCreator<T> implements Factory<T> {
    ComplexKeyMapCreator(ObjectCreatorFactory objectCreatorFactory) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public T create() {
        return (T) new LinkedHashMap<Object, Object>();
    }
}
