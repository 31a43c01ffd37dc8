/*
 * Checks how ObjectCreatorFactory picks a way to build an instance for a Gson TypeToken. It tries,
 * in order, a registered creator for the exact generic type, one for its raw class, a no-argument
 * constructor, a default implementation for collection and map interfaces, and finally
 * construction without any constructor. make asks the factory for a creator and calls it once.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class ObjectCreatorFactoryTest {
    static class Counter {
        int count = 7;
    }

    static class NoDefault {
        final String name;

        NoDefault(String name) {
            this.name = name;
        }
    }

    /**
     * Each call builds a new instance, unless a registered creator hands back a fixed object, as
     * in the first test.
     */
    private static Object make(ObjectCreatorFactory factory, TypeToken<?> type) {
        return factory.create(type).create();
    }

    @Test
    public void creatorForTheExactTypeComesFirst() {
        List<String> exact = new ArrayList<>();
        List<String> raw = new ArrayList<>();
        Map<Type, InstanceCreator<?>> creators = new HashMap<>();
        creators.put(new TypeToken<List<String>>() { }.getType(), type -> exact);
        // Keyed by the raw class, so it answers for any List type that has no entry of its own,
        // such as List<Integer> below.
        creators.put(List.class, type -> raw);
        ObjectCreatorFactory factory = new ObjectCreatorFactory(creators);

        assertSame(exact, make(factory, new TypeToken<List<String>>() { }));
        assertSame(raw, make(factory, new TypeToken<List<Integer>>() { }));
    }

    @Test
    public void constructorThenTheDefaultForEachKind() {
        ObjectCreatorFactory factory = new ObjectCreatorFactory(new HashMap<>());
        // A count of 7 shows the field initializer ran, so the no-argument constructor was used.
        assertEquals(7, ((Counter) make(factory, TypeToken.get(Counter.class))).count);
        assertEquals(TreeSet.class, make(factory, TypeToken.get(SortedSet.class)).getClass());
        // EnumSet has no public concrete class, so the result is checked only as an instance of
        // it.
        assertTrue(make(factory, new TypeToken<EnumSet<RetentionPolicy>>() { }) instanceof EnumSet);
        assertEquals(LinkedHashSet.class, make(factory, TypeToken.get(Set.class)).getClass());
        assertEquals(ArrayDeque.class, make(factory, TypeToken.get(Queue.class)).getClass());
        assertEquals(ArrayList.class, make(factory, TypeToken.get(Collection.class)).getClass());
        assertEquals(ConcurrentSkipListMap.class, make(factory, TypeToken.get(ConcurrentNavigableMap.class)).getClass());
        assertEquals(ConcurrentHashMap.class, make(factory, TypeToken.get(ConcurrentMap.class)).getClass());
        assertEquals(TreeMap.class, make(factory, TypeToken.get(SortedMap.class)).getClass());
        // The map default depends on the key type: Integer keys give LinkedHashMap, while String
        // keys give ObjectHolder.
        assertEquals(LinkedHashMap.class, make(factory, new TypeToken<Map<Integer, String>>() { }).getClass());
        assertEquals(ObjectHolder.class, make(factory, new TypeToken<Map<String, Integer>>() { }).getClass());
    }

    @Test
    public void classWithoutNoArgConstructorIsStillBuilt() {
        ObjectCreatorFactory factory = new ObjectCreatorFactory(new HashMap<>());
        Object made = make(factory, TypeToken.get(NoDefault.class));
        assertTrue(made instanceof NoDefault);
        // No constructor ran, so the final field keeps its default of null.
        assertEquals(null, ((NoDefault) made).name);
    }
}
