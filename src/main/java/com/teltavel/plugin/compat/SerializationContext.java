package com.teltavel.plugin.compat;

/**
 * What a Serializer is handed beside the value.
 */
public interface SerializationContext {
}
