/*
 * Builds the shared event logger on whatever thread runs this task, by asking AppHolder for it.
 */
package com.teltavel.plugin.compat;

/**
 * Creates the event logger off the main thread: its constructor extracts the producer library and
 * starts the log thread.
 */
class InitTask implements Runnable {
    /**
     * The tracker argument is not kept.
     */
    InitTask(ActivityTracker tracker) {
    }

    @Override
    public void run() {
        AppHolder.getInstance().getEventLogger();
    }
}
