// Stand-in for the ad-mediation host: the host's debug log and its on/off switch.
package com.velrilio.sdk.base;

import android.util.Log;

public final class WMLogUtil {

    public static final String TAG = "WMAdapter";

    /** The host's log switch; the host part turns it on. */
    public static boolean isEnableLog = false;

    private WMLogUtil() {
    }

    public static void d(String tag, String msg) {
        if (isEnableLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
