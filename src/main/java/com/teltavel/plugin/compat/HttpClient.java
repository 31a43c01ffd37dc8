/*
 * Wraps one OkHttpClient, built from the nested Builder, and turns each HttpRequest into a
 * RealCall around OkHttp's own call. Builder collects the timeouts on an OkHttpClient.Builder; the
 * client's settings are fixed once it is constructed.
 */
package com.teltavel.plugin.compat;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The plug-in's HTTP client; OkHttp does the work.
 */
public class HttpClient {
    final OkHttpClient client;

    public HttpClient() {
        // With a fresh Builder, all settings are OkHttp's defaults.
        this(new Builder());
    }

    public HttpClient(Builder builder) {
        // Later changes to the builder do not reach this client, because build() has already taken
        // the settings.
        this.client = builder.builder.build();
    }

    public RealCall newCall(HttpRequest request) {
        // Each call runs the wrapped OkHttp request and is created anew every time.
        return new RealCall(client.newCall(request.request));
    }

    public static final class Builder {
        final OkHttpClient.Builder builder;

        public Builder() {
            builder = new OkHttpClient.Builder();
        }

        /**
         * Starts from the settings of client, which keeps its own.
         */
        public Builder(HttpClient client) {
            // newBuilder copies the settings, so changing the new builder leaves client as it was.
            builder = client.client.newBuilder();
        }

        /**
         * Each setter passes its value straight to OkHttp, which throws for values it does not
         * accept, and returns this so calls can be chained.
         */
        public Builder connectTimeout(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }
    }
}
