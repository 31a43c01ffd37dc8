/*
 * Chooses how to construct an instance of a type described by a Gson TypeToken and returns it as a
 * Factory. A creator registered for the exact type wins, then one registered for the raw class,
 * then the class's own no-argument constructor. Only when none of these applies does it pick a
 * collection or map factory by interface, and otherwise it falls back to a ReflectiveCreator.
 */
package com.teltavel.plugin.compat;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;

public final class ObjectCreatorFactory {
    private final Map<Type, InstanceCreator<?>> creators;

    public ObjectCreatorFactory(Map<Type, InstanceCreator<?>> map) {
        this.creators = map;
    }

    public <T> Factory<T> create(TypeToken<T> typeToken) {
        final Type type = typeToken.getType();
        Class<? super T> rawType = typeToken.getRawType();
        // Lookup by the full generic type comes first, so a creator for List<String> overrides one
        // for plain List; both kinds receive the full type.
        final InstanceCreator<?> instanceCreator = this.creators.get(type);
        if (instanceCreator != null) {
            return new Factory<T>() {
                @Override // com.teltavel.plugin.compat.Factory
                public T create() {
                    return (T) instanceCreator.create(type);
                }
            };
        }
        final InstanceCreator<?> rawTypeCreator = this.creators.get(rawType);
        if (rawTypeCreator != null) {
            return new Factory<T>() {
                @Override // com.teltavel.plugin.compat.Factory
                public T create() {
                    return (T) rawTypeCreator.create(type);
                }
            };
        }
        Factory<T> factory = null;
        try {
            // Only a zero-argument constructor is looked up. Interfaces and classes without one
            // throw NoSuchMethodException and fall through to the interface checks.
            Constructor<? super T> declaredConstructor = rawType.getDeclaredConstructor();
            if (!declaredConstructor.isAccessible()) {
                declaredConstructor.setAccessible(true);
            }
            factory = new ConstructorCreator<>(this, declaredConstructor);
        } catch (NoSuchMethodException ignored) {
        }
        if (factory != null) {
            return factory;
        }
        // Order matters: SortedSet and EnumSet are tested before Set, and ConcurrentNavigableMap
        // before ConcurrentMap and SortedMap, because it extends both.
        if (Collection.class.isAssignableFrom(rawType)) {
            if (SortedSet.class.isAssignableFrom(rawType)) {
                factory = new SortedSetCreator<>(this);
            } else if (EnumSet.class.isAssignableFrom(rawType)) {
                factory = new EnumSetCreator(this, type);
            } else if (Set.class.isAssignableFrom(rawType)) {
                factory = new LinkedSetFactory<>(this);
            } else if (Queue.class.isAssignableFrom(rawType)) {
                factory = new QueueCreator<>(this);
            } else {
                factory = new CollectionCreator<>(this);
            }
        } else if (Map.class.isAssignableFrom(rawType)) {
            if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                factory = new MapFactory(this);
            } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                factory = new ConcurrentMapCreator<>(this);
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
                factory = new SortedMapCreator<>(this);
            } else if ((type instanceof ParameterizedType) && !String.class.isAssignableFrom(TypeToken.get(((ParameterizedType) type).getActualTypeArguments()[0]).getRawType())) {
                factory = new ComplexKeyMapCreator<>(this);
            } else {
                factory = new InstanceFactory(this);
            }
        }
        // Types that are neither collections nor maps, and have no no-argument constructor, go to
        // ReflectiveCreator with both the raw and the full type.
        return factory != null ? factory : new ReflectiveCreator(this, rawType, type);
    }

    @Override
    public String toString() {
        return this.creators.toString();
    }
}
