/*
 * Executable that runs the delegate's adapt on an Executor: adapt wraps the Request in an
 * ExecuteTask and returns null at once, so the result arrives only through the ResultCallback. If
 * execute throws, the error goes to setError wrapped in ExecutionFailedException.
 */
package com.teltavel.plugin.compat;

import java.util.concurrent.Executor;

class ExecutorCallAdapter implements Executable {
    final ResultCallback callback;
    final Executable delegate;
    final Executor executor;
    final EmptyBase errorHandler ;

    @Override
    public Object adapt(Request call) {
        try {
            this.executor.execute(new ExecuteTask(this.callback, this.delegate, call));
        } catch (Exception e) {
            this.callback.setError(new ExecutionFailedException(e));
        }
        return null;
    }

    ExecutorCallAdapter(Request call, ResultCallback callback, Executable delegate, Executor executor) {
        this.callback = callback;
        this.delegate = delegate;
        this.executor = executor;
        this.errorHandler = null;
    }
}
