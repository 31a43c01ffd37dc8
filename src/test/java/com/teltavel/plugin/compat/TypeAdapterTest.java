/*
 * Tests the package's TypeAdapter in its three modes. With a deserializer, the adapter parses the
 * input into a tree and passes that tree to the lambda; JSON null or empty input reads as null
 * without calling it. With neither a serializer nor a deserializer, it asks Gson for a delegate
 * adapter, skipping past the factory given as the fifth constructor argument. With a serializer,
 * it writes whatever tree the lambda returns.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class TypeAdapterTest {
    static class Point {
        int x;
        int y;
    }

    private final List<String> trees = new ArrayList<>();
    /**
     * Each call records the compact text of the tree it received, so a test can see both what
     * reached the deserializer and how often. The Point it returns is left empty.
     */
    private final Deserializer<Point> deserializer = (json, type, context) -> {
        trees.add(json.toString());
        return new Point();
    };

    private static JsonReader reader(String json) {
        return new JsonReader(new StringReader(json));
    }

    @Test
    public void deserializerGetsTheTree() {
        TypeAdapter<Point> adapter = new TypeAdapter<>(null, deserializer, new Gson(), TypeToken.get(Point.class), null);
        adapter.read(reader("{\"x\": 1, \"y\": [true, null]}"));
        // The recorded text has none of the input's spaces, which shows the lambda got a parsed
        // tree rather than the raw input.
        assertEquals(List.of("{\"x\":1,\"y\":[true,null]}"), trees);

        // Both this read and the empty one below give null without reaching the deserializer,
        // which the size check of 1 afterwards proves.
        assertNull(adapter.read(reader("null")));
        assertNull(adapter.read(reader("")));
        assertEquals(1, trees.size());
    }

    @Test
    public void withoutDeserializerOrSerializerTheDelegateWorks() {
        List<AdapterFactory> skipped = new ArrayList<>();
        // Records the factory that each delegate lookup skips past, to prove the adapter hands its
        // fifth constructor argument to getDelegateAdapter.
        Gson gson = new Gson() {
            @Override
            public <T> BaseAdapter<T> getDelegateAdapter(AdapterFactory skipPast, TypeToken<T> typeToken) {
                skipped.add(skipPast);
                return super.getDelegateAdapter(skipPast, typeToken);
            }
        };
        TypeAdapter<Point> adapter = new TypeAdapter<>(null, null, gson, TypeToken.get(Point.class), GsonExcluder.DEFAULT);
        Point point = adapter.read(reader("{\"x\": 3, \"y\": 4}"));
        assertEquals(4, point.y);
        assertEquals(List.of(GsonExcluder.DEFAULT), skipped);

        StringWriter text = new StringWriter();
        adapter.write(new JsonWriter(text), point);
        assertEquals("{\"x\":3,\"y\":4}", text.toString());
    }

    @Test
    public void serializerWritesItsTree() {
        Serializer<Point> serializer = (src, type, context) -> {
            ElementObject tree = new ElementObject();
            // With x=2 and y=5 the tree is {"sum":7}, so the output comes from the lambda's tree
            // and not from Point's fields.
            tree.add("sum", new ElementPrimitive(src.x + src.y));
            return tree;
        };
        TypeAdapter<Point> adapter = new TypeAdapter<>(serializer, null, new Gson(), TypeToken.get(Point.class), null);
        Point point = new Point();
        point.x = 2;
        point.y = 5;
        StringWriter text = new StringWriter();
        adapter.write(new JsonWriter(text), point);
        assertEquals("{\"sum\":7}", text.toString());
    }
}
