/*
 * Wraps an OkHttp FormBody built field by field through the nested Builder, so callers get a
 * form-encoded body without touching OkHttp's builder directly.
 */
package com.teltavel.plugin.lib;

import okhttp3.FormBody;

/**
 * A form-encoded request body.
 */
public final class FormData {
    public final FormBody body;

    private FormData(FormBody body) {
        this.body = body;
    }

    /**
     * Each add appends a name/value pair in call order and returns the same builder, so calls can
     * be chained before build.
     */
    public static final class Builder {
        private final FormBody.Builder builder = new FormBody.Builder();

        public Builder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public FormData build() {
            return new FormData(builder.build());
        }
    }
}
