/*
 * Handles messages on the looper it is given. It adds events to the logger's pending list and has
 * EventLogger flush them, forcing the flush only for message 3.
 */
package com.teltavel.plugin.compat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the log thread. Message 1 flushes when due and comes again in 60 s, 2 adds an event and
 * flushes when due, 3 adds an event and forces the flush.
 */
class LogHandler extends Handler {
    private final EventLogger logger;

    LogHandler(EventLogger logger, Looper looper) {
        super(looper);
        this.logger = logger;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                EventLogger.flushEvents(logger, false);
                // Posting itself again from inside the handler keeps the flush repeating every
                // 60,000 ms for as long as the looper runs.
                sendEmptyMessageDelayed(1, 60 * 1000);
                break;
            case 2:
            case 3:
                // msg.obj must be a LogEvent; any other object throws ClassCastException here.
                logger.pendingEvents.add((LogEvent) msg.obj);
                EventLogger.flushEvents(logger, msg.what == 3);
                break;
            default:
                break;
        }
    }
}
