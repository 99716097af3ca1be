package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the library's numbered events (such as 66-68, the upgrade choices).
 */
public final class EventTracker {
    private static final Map<Integer, Integer> COUNTS = new HashMap<>();

    private EventTracker() {
    }

    public static synchronized void track(int event) {
        Integer count = COUNTS.get(event);
        COUNTS.put(event, count == null ? 1 : count + 1);
        Logger.debug("[EventTracker] event %d", event);
    }

    public static synchronized int count(int event) {
        Integer count = COUNTS.get(event);
        return count == null ? 0 : count;
    }
}
