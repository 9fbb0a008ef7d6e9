// Stand-in for the Baidu speech SDK, which is not served. Its wake-up engine ("wp") hears nothing:
// it keeps its listeners, starts on "wp.start", stops on "wp.stop" and then tells its listeners
// "wp.exit". A driver (a test or a try) makes a started engine report what it heard as the engine
// does: last().send("wp.data", "{\"errorCode\":0,\"word\":\"...\"}", null, 0, 0), or a non-zero
// errorCode with an errorDesc for an error.
package com.baidu.speech;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventManagerFactory {
    private static WakeupEngine last;

    public static EventManager create(Context context, String name) {
        last = new WakeupEngine();
        return last;
    }

    /** The engine made last, for the driver. */
    public static EventManager last() {
        return last;
    }

    private static class WakeupEngine implements EventManager {
        private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
        private volatile boolean started;

        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("wp.start".equals(name)) {
                started = true;
            } else if ("wp.stop".equals(name)) {
                if (started) {
                    started = false;
                    tell("wp.exit", null, null, 0, 0);
                }
            } else if ("wp.data".equals(name) && started) {
                tell(name, params, data, offset, length);
            }
        }

        private void tell(String name, String params, byte[] data, int offset, int length) {
            for (EventListener listener : listeners) {
                listener.onEvent(name, params, data, offset, length);
            }
        }
    }
}
