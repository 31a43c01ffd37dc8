/*
 * Checks Request, which runs a task on a given executor and passes the finished request to a
 * continuation that runs on another executor. Results, errors and refusals by an executor are all
 * seen through getResult and getError.
 */
package com.teltavel.plugin.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public class RequestTest {
    /** Runs each task at once and counts them. */
    static class CountingExecutor implements Executor {
        /**
         * Tasks run on the calling thread, so each assertion can read results as soon as submit
         * and then return.
         */
        final List<Runnable> ran = new ArrayList<>();

        @Override
        public void execute(Runnable command) {
            ran.add(command);
            command.run();
        }
    }

    @Test
    public void resultReachesTheContinuationOnItsExecutor() {
        CountingExecutor first = new CountingExecutor();
        CountingExecutor second = new CountingExecutor();
        Request<String> request = Request.submit(() -> "done", first);
        // The continuation receives the finished request itself, and its return value becomes
        // next's result.
        Request<Object> next = request.then(r -> r.getResult() + "!", second);

        assertEquals(1, first.ran.size());
        assertEquals(1, second.ran.size());
        assertEquals("done!", next.getResult());
    }

    @Test
    public void errorIsHandedOn() {
        IOException failure = new IOException("no network");
        // The thrown IOException is kept as the request's error; the continuation still runs and
        // can return it.
        Request<String> request = Request.submit(() -> { throw failure; }, new CountingExecutor());
        Request<Object> next = request.then(r -> r.getError(), new CountingExecutor());

        assertSame(failure, request.getError());
        assertSame(failure, next.getResult());
    }

    @Test
    public void refusingExecutorGivesExecutionFailed() {
        // When the executor throws RejectedExecutionException, the request gets an
        // ExecutionFailedException and a null result, both through then and through submit.
        Executor refusing = command -> { throw new RejectedExecutionException("full"); };
        Request<String> request = Request.submit(() -> "done", new CountingExecutor());
        Request<Object> next = request.then(r -> "never", refusing);

        assertNull(next.getResult());
        assertTrue(next.getError() instanceof ExecutionFailedException);
        assertTrue(Request.submit(() -> "x", refusing).getError() instanceof ExecutionFailedException);
    }
}
