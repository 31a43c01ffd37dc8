/*
 * Captures an event name with a network-clock timestamp and turns both into a JSON object keyed
 * "name" and "time".
 */
package com.teltavel.plugin.compat;

/**
 * One event for the log: its name and when it happened, by network time.
 */
public class LogEvent {
    private final String name;
    private final long time;

    public LogEvent(String name) {
        this.name = name;
        // The time is fixed when the event is built, not when it is later flushed.
        this.time = AppHolder.getInstance().getNetworkTime().getCurrentTime();
    }

    public JsonElement toElement() {
        ElementObject element = new ElementObject();
        element.add("name", new ElementPrimitive(name));
        element.add("time", new ElementPrimitive(time));
        return element;
    }
}
