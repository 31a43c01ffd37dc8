/*
 * Produces an empty EnumSet for a type such as EnumSet<TimeUnit> by taking its first type argument
 * as the enum class and calling EnumSet.noneOf(TimeUnit.class).
 */
package com.teltavel.plugin.compat;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

/**
 * Makes an empty EnumSet of the element type that the set's type names.
 */
class EnumSetCreator implements Factory {
    private final Type type;

    /**
     * The factory argument is not kept; only the type is needed.
     */
    EnumSetCreator(ObjectCreatorFactory objectCreatorFactory, Type type) {
        this.type = type;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object create() {
        if (type instanceof ParameterizedType) {
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            // A wildcard or type-variable argument is not a Class, so it falls through to the
            // error.
            if (elementType instanceof Class) {
                return EnumSet.noneOf((Class) elementType);
            }
        }
        // A raw EnumSet, which is not a ParameterizedType, also ends up here.
        throw new PluginException("Invalid EnumSet type: " + type);
    }
}
