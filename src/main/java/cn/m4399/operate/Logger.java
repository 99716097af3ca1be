/*
 * Sends debug, warn and error messages to Android's log under one tag, each through format.
 */
package cn.m4399.operate;

import android.util.Log;

/**
 * The library's log helper. Messages are formatted with String.format only when arguments are
 * given, so a plain message may hold '%'.
 */
public final class Logger {

    private static final String TAG = "OperateSdk";

    private Logger() {
    }

    public static void debug(String fmt, Object... args) {
        Log.d(TAG, format(fmt, args));
    }

    public static void warn(String fmt, Object... args) {
        Log.w(TAG, format(fmt, args));
    }

    public static void error(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        if (fmt == null) {
            // A null format logs the word "null" instead of failing.
            return "null";
        }
        // For example debug("100%") logs as it is, while debug("%d%%", 5) logs "5%".
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }
}
