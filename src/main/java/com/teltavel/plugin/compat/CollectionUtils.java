/*
 * Copies an array into a new growable ArrayList, unlike the fixed-size view from Arrays.asList.
 */
package com.teltavel.plugin.compat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CollectionUtils {
    private CollectionUtils() {
    }

    static <T> List<T> toList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
