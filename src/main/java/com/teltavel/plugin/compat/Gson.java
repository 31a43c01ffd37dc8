/*
 * Acts as the plug-in's JSON front end on top of Gson. fromJson wraps the input in the plug-in
 * JsonReader, checks for an empty document, then reads one value through the adapter that
 * getDelegateAdapter finds, and finally requires that nothing follows it. Adapter lookup walks the
 * factories list in order. The last factory wraps Gson's own TypeAdapter and maps its exceptions:
 * I/O failures go through JsonReader.failure, JsonIOException becomes IdCardException, and parse,
 * state or number errors become PluginException.
 */
package com.teltavel.plugin.compat;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonToken;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

/**
 * The plug-in's JSON entry point. Adapters are looked up through a list of factories that starts
 * with GsonExcluder.DEFAULT and ends with one that hands on to Gson's own adapters. Bad JSON
 * throws PluginException and a failed read IdCardException.
 */
public class Gson {
    /**
     * A plain Gson instance that supplies the delegate adapters the last factory wraps.
     */
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    /**
     * Order matters: GsonExcluder.DEFAULT gets the first chance at every type, and Gson's adapters
     * only see types it declines by returning null.
     */
    private final List<AdapterFactory> factories = Arrays.asList(GsonExcluder.DEFAULT, new AdapterFactory() {
        @Override
        public <T> BaseAdapter<T> create(Gson factory, TypeToken<T> typeToken) {
            final com.google.gson.TypeAdapter<T> adapter = gson.getAdapter(typeToken);
            return new BaseAdapter<T>() {
                @Override
                public T read(JsonReader in) {
                    try {
                        return adapter.read(in);
                    } catch (IOException e) {
                        throw JsonReader.failure(e);
                    } catch (JsonIOException e) {
                        throw new IdCardException(e);
                    } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
                        throw new PluginException(e);
                    }
                }

                @Override
                public void write(JsonWriter out, T value) {
                    try {
                        adapter.write(out, value);
                    } catch (IOException e) {
                        throw new IdCardException(e);
                    }
                }
            };
        }
    });

    public <T> T fromJson(String json, Class<T> classOfT) {
        // Wraps the string in a StringReader, so an empty string gives null instead of an error.
        return fromJson(new StringReader(json), classOfT);
    }

    /**
     * Reads one JSON value of the given class; an empty document gives null.
     */
    public <T> T fromJson(Reader json, Class<T> classOfT) {
        JsonReader reader = new JsonReader(json);
        try {
            // Peeking first tells an empty document, which throws EOFException, apart from real
            // content; only in that case does the method return null.
            reader.peek();
        } catch (EOFException e) {
            return null;
        } catch (IOException e) {
            throw JsonReader.failure(e);
        }
        // A null skipPast makes the search start at the first factory.
        T result = getDelegateAdapter(null, TypeToken.get(classOfT)).read(reader);
        try {
            // Trailing content such as a second value in "1 2" fails here, after the first value
            // has already been read.
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new PluginException("JSON document was not fully consumed.");
            }
        } catch (IOException e) {
            throw JsonReader.failure(e);
        }
        return result;
    }

    /**
     * The adapter of the first factory after skipPast that handles the type; with a skipPast that
     * is not in the list, the search starts at the first factory.
     */
    public <T> BaseAdapter<T> getDelegateAdapter(AdapterFactory skipPast, TypeToken<T> typeToken) {
        // indexOf returns -1 for a factory not in the list, so the search starts at 0. With
        // skipPast equal to GsonExcluder.DEFAULT, the index is 0 and only the Gson factory is
        // tried.
        for (int i = factories.indexOf(skipPast) + 1; i < factories.size(); i++) {
            BaseAdapter<T> adapter = factories.get(i).create(this, typeToken);
            if (adapter != null) {
                return adapter;
            }
        }
        throw new IllegalArgumentException("no adapter for " + typeToken);
    }
}
