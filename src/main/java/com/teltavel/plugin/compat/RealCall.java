/*
 * Wraps an OkHttp Call and runs it synchronously, returning the status code together with the body
 * read fully into memory.
 */
package com.teltavel.plugin.compat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One request, ready to run.
 */
public final class RealCall {
    private final Call call;

    RealCall(Call call) {
        this.call = call;
    }

    /**
     * Runs the request on this thread and reads the whole body.
     */
    public HttpResponse execute() throws IOException {
        // try-with-resources closes the Response, so the body has to be read into bytes before the
        // block ends.
        try (Response response = call.execute()) {
            okhttp3.ResponseBody body = response.body();
            // A response with no body gives null content.
            ResponseBody content = body == null ? null
                    : ResponseBody.Companion.fromBytes$default(ResponseBody.Companion, body.bytes(), null, 1);
            return new HttpResponse(response.code(), content);
        }
    }
}
