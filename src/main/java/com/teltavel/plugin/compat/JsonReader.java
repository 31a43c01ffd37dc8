/*
 * Adapts Gson's streaming reader to the plug-in's exception scheme. peek() rethrows
 * malformed-input errors as MalformedException, and skipValue() and the static failure() turn
 * checked IOExceptions into PluginException for bad or truncated JSON and into IdCardException for
 * other I/O errors. Callers such as Gson and ElementAdapters use failure() for the same mapping.
 */
package com.teltavel.plugin.compat;

import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Gson's JSON reader, reporting bad JSON from peek() as MalformedException and failing skipValue()
 * with the plug-in's unchecked exceptions.
 */
public class JsonReader extends com.google.gson.stream.JsonReader {
    public JsonReader(Reader in) {
        super(in);
    }

    @Override
    public JsonToken peek() throws IOException {
        try {
            return super.peek();
        } catch (MalformedJsonException e) {
            // Only the message is carried over, because MalformedException is built from a string.
            throw new MalformedException(e.getMessage());
        }
    }

    @Override
    public void skipValue() {
        try {
            // Errors from the base skipValue() pass through failure(), so even malformed input met
            // while skipping becomes PluginException.
            super.skipValue();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    /**
     * PluginException for JSON that is malformed or ends too soon, IdCardException for any other
     * I/O failure.
     */
    static RuntimeException failure(IOException e) {
        // A truncated document, such as "[1," ending early, raises EOFException and so counts as
        // bad JSON, not as an I/O failure.
        if (e instanceof MalformedJsonException || e instanceof MalformedException || e instanceof EOFException) {
            return new PluginException(e);
        }
        return new IdCardException(e);
    }
}
