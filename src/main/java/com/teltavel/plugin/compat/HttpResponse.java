/*
 * Holds an HTTP status code and a closable body; closing the response closes the body.
 */
package com.teltavel.plugin.compat;

import java.io.Closeable;

public final class HttpResponse implements Closeable {
    private final int code;
    private final ResponseBody body;

    HttpResponse(int code, ResponseBody body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccessful() {
        // Counts only 2xx as success, for example 204 yes and 304 no.
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public ResponseBody body() {
        return body;
    }

    @Override
    public void close() {
        // A response without a body can be closed without error.
        if (body != null) {
            body.close();
        }
    }
}
