package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.web.bridge.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * The one bridge between the pages and the host: events are kept by name, and data posted under a
 * name goes to the event subscribed under it.
 */
public final class JsBridge {

    public static final JsBridge instance = new JsBridge();

    private final Map<String, Event> events = new HashMap<>();

    private JsBridge() {
    }

    /**
     * The latest event of a name replaces the one before, which is released.
     */
    public void subscribe(Event event) {
        Event old;
        synchronized (events) {
            old = events.put(event.subscribe(), event);
        }
        if (old != null && old != event) {
            old.release();
        }
    }

    /**
     * Hands the data to the event subscribed under the name; returns whether there was one.
     */
    public boolean callJs(String name, String data) {
        Event event;
        synchronized (events) {
            event = events.get(name);
        }
        if (event == null) {
            return false;
        }
        event.call(null, data);
        return true;
    }
}
