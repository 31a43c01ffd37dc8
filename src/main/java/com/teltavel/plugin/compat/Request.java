/*
 * A small promise. submit runs a Callable on an executor, a ResultCallback completes the Request
 * once, and then() chains continuations through ExecutorCallAdapter. One lock guards the
 * completion fields and the pending list, so each continuation is either queued before completion
 * or run straight away, and none is lost.
 */
package com.teltavel.plugin.compat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The result of work that runs on an executor. Continuations added with then() run on the
 * executor they are given once the work completes, and see its result or error.
 */
public class Request<T> {
    /**
     * A cached pool creates threads as needed and reuses idle ones, with no upper bound.
     */
    public static final Executor backgroundExecutor = Executors.newCachedThreadPool();
    /**
     * Each command is posted to the main thread's looper through a new Handler.
     */
    public static final Executor uiExecutor = command -> new Handler(Looper.getMainLooper()).post(command);

    private final Object lock = new Object();
    private boolean completed;
    private boolean cancelled;
    private T result;
    private Exception error;
    private List<Executable<T>> continuations = new ArrayList<>();

    Request() {
    }

    public static <T> Request<T> submit(Callable<T> callable, Executor executor) {
        ResultCallback<T> callback = new ResultCallback<>();
        try {
            executor.execute(new CallableTask(callback, callable));
        } catch (Exception e) {
            // If execute throws, for example on rejection, the request completes at once with the
            // failure wrapped in ExecutionFailedException.
            callback.setError(new ExecutionFailedException(e));
        }
        return callback.getRequest();
    }

    @SuppressWarnings("unchecked")
    public <R> Request<R> then(Executable<T> continuation, Executor executor) {
        ResultCallback<R> callback = new ResultCallback<>();
        Executable<T> adapter = new ExecutorCallAdapter(this, callback, continuation, executor);
        synchronized (lock) {
            // The test and the add happen under the lock, so complete cannot swap out the list
            // between them.
            if (!completed) {
                continuations.add(adapter);
                return callback.getRequest();
            }
        }
        // The request has already completed, so the adapter runs now, on the caller's thread and
        // outside the lock.
        adapter.adapt(this);
        return callback.getRequest();
    }

    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    public T getResult() {
        synchronized (lock) {
            return result;
        }
    }

    public Exception getError() {
        synchronized (lock) {
            return error;
        }
    }

    void complete(T result, Exception error, boolean cancelled) {
        List<Executable<T>> pending;
        synchronized (lock) {
            if (completed) {
                // Only the first completion counts; later results, errors or cancellations are
                // dropped.
                return;
            }
            this.completed = true;
            this.result = result;
            this.error = error;
            this.cancelled = cancelled;
            pending = continuations;
            // then() never adds to the list once completed is true, so the list is not needed
            // again.
            continuations = null;
        }
        // Continuations run after the lock is released, so the lock is never held while their code
        // runs.
        for (Executable<T> continuation : pending) {
            continuation.adapt(this);
        }
    }
}
