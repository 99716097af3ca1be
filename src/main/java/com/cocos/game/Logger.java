/*
 * Writes error messages to the Android log at error level under the given tag.
 */
package com.cocos.game;

import android.util.Log;

public class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
