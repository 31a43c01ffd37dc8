/*
 * Runnable that calls a Callable and reports the outcome to a ResultCallback: the returned value
 * goes to setResult, a CancellationException to setCancelled, and any other Exception to setError.
 */
package com.teltavel.plugin.compat;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

final class CallableTask implements Runnable {
    final ResultCallback callback;
    final Callable callable;
    final EmptyBase errorHandler ;

    CallableTask(ResultCallback callback, Callable callable) {
        this.callback = callback;
        this.callable = callable;
        this.errorHandler = null;
    }

    @Override
    public void run() {
        try {
            Object result = this.callable.call();
            this.callback.setResult(result);
        } catch (CancellationException e) {
            this.callback.setCancelled();
        } catch (Exception e) {
            this.callback.setError(e);
        }

    }
}
