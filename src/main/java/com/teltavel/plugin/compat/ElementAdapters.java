package com.teltavel.plugin.compat;

import com.google.gson.internal.LazilyParsedNumber;

import java.io.IOException;
import java.util.Map;

final class ElementAdapters {
    private ElementAdapters() {
    }

    /**
     * Reads any JSON value as a tree and writes a tree back as JSON.
     */
    static final BaseAdapter<JsonElement> ELEMENT = new BaseAdapter<JsonElement>() {
        @Override
        public JsonElement read(JsonReader in) {
            try {
                return readElement(in);
            } catch (IOException e) {
                throw JsonReader.failure(e);
            }
        }

        @Override
        public void write(JsonWriter out, JsonElement value) {
            try {
                writeElement(out, value);
            } catch (IOException e) {
                throw new IdCardException(e);
            }
        }
    };

    /**
     * Recurses once per nested value, so the depth of the JSON sets the depth of the call stack.
     */
    private static JsonElement readElement(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_ARRAY:
                ElementList list = new ElementList();
                in.beginArray();
                while (in.hasNext()) {
                    list.append(readElement(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                ElementObject object = new ElementObject();
                in.beginObject();
                while (in.hasNext()) {
                    // Adding under a name already present replaces the earlier value, so with a
                    // repeated key the last one wins.
                    object.add(in.nextName(), readElement(in));
                }
                in.endObject();
                return object;
            case STRING:
                return new ElementPrimitive(in.nextString());
            case NUMBER:
                // Reading the number as text and wrapping it in LazilyParsedNumber keeps its exact
                // digits, for example "1.50", instead of converting it to a double right away.
                return new ElementPrimitive(new LazilyParsedNumber(in.nextString()));
            case BOOLEAN:
                return new ElementPrimitive(in.nextBoolean());
            case NULL:
                in.nextNull();
                return NullElement.INSTANCE;
            default:
                // Any other token, such as END_DOCUMENT or a stray END_ARRAY, is not a value and
                // ends the read with MalformedException.
                throw new MalformedException("unexpected " + in.peek() + " at " + in.getPath());
        }
    }

    private static void writeElement(JsonWriter out, JsonElement element) throws IOException {
        // A Java null is written as a JSON null, the same as NullElement.
        if (element == null || element instanceof NullElement) {
            out.nullValue();
        } else if (element instanceof ElementPrimitive) {
            Object value = ((ElementPrimitive) element).value;
            if (value instanceof String) {
                out.value((String) value);
            } else if (value instanceof Number) {
                out.value((Number) value);
            } else {
                // Any primitive value that is neither String nor Number is cast to Boolean.
                out.value((Boolean) value);
            }
        } else if (element instanceof ElementList) {
            out.beginArray();
            for (JsonElement item : (ElementList) element) {
                writeElement(out, item);
            }
            out.endArray();
        } else {
            // Every node that is not null, primitive or list is cast to ElementObject.
            out.beginObject();
            // Members come out in insertion order, because the map is a LinkedHashMap.
            for (Map.Entry<String, JsonElement> member : ((ElementObject) element).members.entrySet()) {
                out.name(member.getKey());
                writeElement(out, member.getValue());
            }
            out.endObject();
        }
    }
}
