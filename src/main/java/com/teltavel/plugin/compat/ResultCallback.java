/*
 * Each callback owns a fresh Request. Its three setters map onto Request.complete, and whichever
 * is called first wins.
 */
package com.teltavel.plugin.compat;

/**
 * Completes its request once, with a result, an error or a cancellation.
 */
public class ResultCallback<T> {
    private final Request<T> request = new Request<>();

    public Request<T> getRequest() {
        return request;
    }

    public void setResult(T result) {
        request.complete(result, null, false);
    }

    public void setError(Exception error) {
        request.complete(null, error, false);
    }

    public void setCancelled() {
        // A cancellation carries neither a result nor an error.
        request.complete(null, null, true);
    }
}
