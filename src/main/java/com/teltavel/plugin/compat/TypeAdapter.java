/*
 * Converts T to and from JSON through optional Serializer and Deserializer callbacks that work on
 * JsonElement trees, with the ContextHolder passed as their context. When the callback for one
 * direction is null, the adapter asks factory for a delegate adapter keyed by excluder and
 * typeToken and streams through it. That delegate is cached in a field shared by read and write,
 * so it is resolved at most once.
 */
package com.teltavel.plugin.compat;

import com.google.gson.reflect.TypeToken;

import java.io.EOFException;
import java.io.IOException;

public final class TypeAdapter<T> extends BaseAdapter<T> {
    private final Serializer<T> serializer;
    private final Deserializer<T> deserializer;
    final Gson factory;
    private final TypeToken<T> typeToken;
    private final GsonExcluder excluder;
    private BaseAdapter<T> delegate;

    @Override
    public T read(JsonReader in) {
        if (deserializer == null) {
            // Lazily resolve delegate.
            BaseAdapter<T> adapter = delegate;
            if (adapter == null) {
                adapter = factory.getDelegateAdapter(excluder, typeToken);
                delegate = adapter;
            }
            return adapter.read(in);
        }

        // isEmpty turns false once peek() succeeds. An EOFException from peek() therefore means
        // empty input and yields null, while one from the element read is wrapped in
        // PluginException.
        boolean isEmpty = true;
        JsonElement value;
        try {
            in.peek();
            isEmpty = false;
            value = ElementAdapters.ELEMENT.read(in);
        } catch (EOFException e) {
            // Treat empty reader as null.
            if (!isEmpty) {
                throw new PluginException(e);
            }
            value = NullElement.INSTANCE;
        } catch (MalformedException e) {
            throw new PluginException(e);
        } catch (IOException e) {
            // I/O errors other than EOF become IdCardException. Malformed input and bad numbers
            // become PluginException.
            throw new IdCardException(e);
        } catch (NumberFormatException e) {
            throw new PluginException(e);
        }
        if (value == null)
            throw null;
        // A JSON null tree returns null without calling the deserializer.
        if (value instanceof NullElement)
            return null;
        return deserializer.deserialize(value, typeToken.getType(), context);
    }

    @Override
    public void write(JsonWriter out, T value) {
        if (serializer == null) {
            // Lazily resolve delegate.
            BaseAdapter<T> adapter = delegate;
            if (adapter == null) {
                adapter = factory.getDelegateAdapter(excluder, typeToken);
                delegate = adapter;
            }
            adapter.write(out, value);
            return;
        }

        // A null value is written as JSON null without calling the serializer.
        if (value == null) {
            out.nullValue();
            return;
        }
        JsonElement tree = serializer.serialize(value, typeToken.getType(), context);
        ElementAdapters.ELEMENT.write(out, tree);
    }

    private final TypeAdapter<T>.ContextHolder context = new ContextHolder();

    public TypeAdapter(
            Serializer<T> serializer,
            Deserializer<T> deserializer,
            Gson factory,
            TypeToken<T> typeToken,
            GsonExcluder excluder) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.factory = factory;
        this.typeToken = typeToken;
        this.excluder = excluder;
    }

    private final class ContextHolder
            implements SerializationContext, Binder {
    }
}
