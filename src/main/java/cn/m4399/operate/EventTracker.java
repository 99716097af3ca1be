/*
 * Logs a numbered library event at debug level; nothing is stored or sent.
 */
package cn.m4399.operate;

/**
 * Records the library's numbered events (such as 66-68, the upgrade choices) in the log.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void track(int event) {
        Logger.debug("[EventTracker] event %d", event);
    }
}
