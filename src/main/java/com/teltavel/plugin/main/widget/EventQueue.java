/*
 * Deprecated eager singleton wrapping an unbounded LinkedBlockingQueue; post wraps each value in a
 * QueuedEvent and enqueues it without blocking.
 */
package com.teltavel.plugin.main.widget;

import java.lang.reflect.Type;
import java.util.concurrent.LinkedBlockingQueue;

@Deprecated
public class EventQueue {
    private static final EventQueue instance = new EventQueue();

    private LinkedBlockingQueue<QueuedEvent> queue;

    private EventQueue() {
        this.queue = new LinkedBlockingQueue<>();
    }

    public static EventQueue getInstance() {
        return instance;
    }

    public void post(String key, Object value) {
        queue.offer(new QueuedEvent(null, key, value));
    }

    private static class QueuedEvent {
        private Object value;

        /**
         * Keeps only value; the type and key arguments are not stored, and post passes null for
         * type.
         */
        QueuedEvent(Type type, String key, Object value) {
            this.value = value;
        }
    }
}
