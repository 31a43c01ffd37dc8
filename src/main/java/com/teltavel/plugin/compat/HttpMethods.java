/*
 * Holds HTTP method name constants for HttpRequest.Builder.method.
 */
package com.teltavel.plugin.compat;

public final class HttpMethods {
    public static final String GET = "GET";

    private HttpMethods() {
    }
}
