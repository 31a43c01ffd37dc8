package com.teltavel.plugin.compat;

import java.util.LinkedHashMap;

/**
 * The map made for a JSON object with string keys; it keeps the members in the order read.
 */
public class ObjectHolder<K, V> extends LinkedHashMap<K, V> {
}
