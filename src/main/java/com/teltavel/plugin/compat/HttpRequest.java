/*
 * Describes an immutable HTTP request wrapping an OkHttp Request. Its Builder forwards URL,
 * method, form body and cache policy to OkHttp's Request.Builder, and build() makes the only
 * instance.
 */
package com.teltavel.plugin.compat;

import com.teltavel.plugin.lib.CachePolicy;
import com.teltavel.plugin.lib.FormData;

import okhttp3.Request;

public final class HttpRequest {
    final Request request;

    private HttpRequest(Request request) {
        this.request = request;
    }

    @Override
    public String toString() {
        return request.toString();
    }

    public static final class Builder {
        private final Request.Builder builder = new Request.Builder();

        public Builder get() {
            builder.get();
            return this;
        }

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder method(String method) {
            // Sends no body, which OkHttp accepts only for methods that do not require one, such
            // as GET.
            return method(method, null);
        }

        public Builder method(String method, FormData body) {
            // The FormData wrapper is unwrapped to its OkHttp body, and a null form stays null.
            builder.method(method, body == null ? null : body.body);
            return this;
        }

        public Builder cachePolicy(CachePolicy policy) {
            // Sets the Cache-Control that the CachePolicy carries.
            builder.cacheControl(policy.cacheControl);
            return this;
        }

        public HttpRequest build() {
            // OkHttp's build() fails when no URL has been set.
            return new HttpRequest(builder.build());
        }
    }
}
