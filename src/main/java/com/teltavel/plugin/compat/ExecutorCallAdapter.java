package com.teltavel.plugin.compat;

import java.util.concurrent.Executor;

class ExecutorCallAdapter implements Executable {
    final ResultCallback callback;
    final Executable delegate;
    final Executor executor;
    final EmptyBase errorHandler ;

    @Override
    public Object adapt(Request call) {
        final ResultCallback callback = this.callback;
        final Executable delegate = this.delegate;
        final Executor executor = this.executor;
        try {
            executor.execute(new ExecuteTask(callback, delegate, call));
        } catch (Exception e) {
            callback.setError(new ExecutionFailedException(e));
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
