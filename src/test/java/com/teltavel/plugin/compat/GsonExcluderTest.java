/*
 * Checks GsonExcluder's rules for skipping fields and classes: the static, transient, anonymous
 * and local defaults, version annotations, inner classes and user strategies. It also checks the
 * adapter it returns for an excluded type.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.Since;
import com.google.gson.annotations.Until;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Collections;

public class GsonExcluderTest {
    /**
     * The three fields are targets looked up by reflection: one static, one transient, one plain.
     */
    static int counter;
    transient int cache;
    int value;

    /**
     * Old and Gone carry Since and Until annotations for the version checks. Inner is a non-static
     * inner class.
     */
    @Since(1.0)
    static class Old {
    }

    @Until(1.5)
    static class Gone {
    }

    class Inner {
    }

    /** Sets one of the excluder's private settings. */
    private static GsonExcluder with(String name, Object value) throws Exception {
        GsonExcluder excluder = new GsonExcluder();
        Field field = GsonExcluder.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(excluder, value);
        return excluder;
    }

    @Test
    public void defaultsExcludeStaticTransientAnonymousAndLocal() throws Exception {
        GsonExcluder excluder = GsonExcluder.DEFAULT;
        // The second argument says whether the check is for serialization. The static and
        // transient fields are excluded either way in these calls, while the plain field is kept.
        assertTrue(excluder.excludeField(GsonExcluderTest.class.getDeclaredField("counter"), true));
        assertTrue(excluder.excludeField(GsonExcluderTest.class.getDeclaredField("cache"), false));
        assertFalse(excluder.excludeField(GsonExcluderTest.class.getDeclaredField("value"), true));
        class Local {
        }
        assertTrue(excluder.excludeClass(Local.class, true));
        assertTrue(excluder.excludeClass(new Object() { }.getClass(), false));
        // With default settings, non-static inner classes are kept, and version annotations are
        // ignored because no version is set.
        assertFalse(excluder.excludeClass(Inner.class, true));
        assertFalse(excluder.excludeClass(Gone.class, true));
    }

    @Test
    public void versionsInnerClassesAndStrategies() throws Exception {
        GsonExcluder versioned = with("version", 1.5);
        assertFalse(versioned.excludeClass(Old.class, true));
        // At version 1.5, Since(1.0) is met, while Until(1.5) excludes the class, so the upper
        // bound is exclusive.
        assertTrue(versioned.excludeClass(Gone.class, true));

        assertTrue(with("serializeInnerClasses", false).excludeClass(Inner.class, true));
        // Turning inner classes off excludes only Inner. Old is a static nested class and stays.
        assertFalse(with("serializeInnerClasses", false).excludeClass(Old.class, true));

        ExclusionStrategy skipValue = new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().equals("value");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return clazz == Old.class;
            }
        };
        // The strategy is registered only for serialization, so it skips value when writing (true)
        // but not when reading (false).
        GsonExcluder strategic = with("serializationStrategies", Collections.singletonList(skipValue));
        assertTrue(strategic.excludeField(GsonExcluderTest.class.getDeclaredField("value"), true));
        assertFalse(strategic.excludeField(GsonExcluderTest.class.getDeclaredField("value"), false));
        assertTrue(strategic.excludeClass(Old.class, true));
    }

    @Test
    public void excludedTypeIsSkippedOnReadAndWrittenAsNull() throws Exception {
        Gson gson = new Gson();
        Object anonymous = new Object() { };
        @SuppressWarnings("unchecked")
        TypeToken<Object> type = (TypeToken<Object>) TypeToken.get(anonymous.getClass());
        // create gives an adapter only for an excluded type. Here the anonymous class qualifies.
        BaseAdapter<Object> adapter = GsonExcluder.DEFAULT.create(gson, type);

        JsonReader in = new JsonReader(new StringReader("[{\"a\": [1, 2]}, 3]"));
        in.beginArray();
        // Reading skips the whole first element, nested array included, and returns null, leaving
        // the reader at the next value, 3.
        assertNull(adapter.read(in));
        assertEquals(3, in.nextInt());

        StringWriter text = new StringWriter();
        adapter.write(new JsonWriter(text), anonymous);
        assertEquals("null", text.toString());
        // For a type that is not excluded, create returns null so Gson can pick another adapter.
        assertNull(GsonExcluder.DEFAULT.create(gson, TypeToken.get(String.class)));
    }
}
