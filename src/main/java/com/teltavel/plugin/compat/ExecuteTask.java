/*
 * Runnable that calls delegate.adapt with the stored Request and reports the result to a
 * ResultCallback: the value to setResult, a CancellationException to setCancelled, any other
 * Exception to setError. ExecutorCallAdapter creates one of these for each adapt call.
 */
package com.teltavel.plugin.compat;

import java.util.concurrent.CancellationException;

final class ExecuteTask implements Runnable {
    final ResultCallback callback;
    final Executable delegate ;
    final Request call;
    final EmptyBase errorHandler ;

    ExecuteTask(ResultCallback callback, Executable delegate, Request call) {
        this.callback = callback;
        this.delegate = delegate;
        this.call = call;
        this.errorHandler = null;
    }

    @Override
    public void run() {
        try {
            Object result = this.delegate.adapt(this.call);
            this.callback.setResult(result);
        } catch (CancellationException e) {
            this.callback.setCancelled();
        } catch (Exception e) {
            this.callback.setError(e);
        }

    }
}
