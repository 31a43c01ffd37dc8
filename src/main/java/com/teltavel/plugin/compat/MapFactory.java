/*
 * Factory whose create returns a new, empty ConcurrentSkipListMap on each call, so callers never
 * share a map.
 */
package com.teltavel.plugin.compat;

import java.util.concurrent.ConcurrentSkipListMap;

class MapFactory implements Factory {
    MapFactory(ObjectCreatorFactory objectCreatorFactory) {}

    @Override
    public Object create() {
        return new ConcurrentSkipListMap();
    }
}
