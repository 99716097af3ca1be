// Stand-in for the ad-mediation host's common kit: its logger, on android.util.Log.
package com.czhj.sdk.logger;

import android.util.Log;

public final class SigmobLog {

    private static final String TAG = "SigmobLog";

    private SigmobLog() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, String.valueOf(msg), throwable);
    }
}
