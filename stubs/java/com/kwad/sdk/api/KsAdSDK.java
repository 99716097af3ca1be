// Stand-in for the ad SDK's entry point (com.kwad.sdk.api.KsAdSDK). Init and start answer later
// on the main looper: init needs a connected network (the SDK fetches its settings), start succeeds.
package com.kwad.sdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class KsAdSDK {

    private static final int ERROR_NO_NETWORK = 1001;

    private static final KsLoadManager sLoadManager = new KsLoadManager();

    private static SdkConfig sConfig;
    private static boolean sStarted;

    public static void init(Context context, SdkConfig config) {
        sConfig = config;
        post(() -> {
            KsInitCallback callback = config.getInitCallback();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                if (callback != null) {
                    callback.onFail(ERROR_NO_NETWORK, "no network");
                }
                return;
            }
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public static void start() {
        SdkConfig config = sConfig;
        if (config == null) {
            return;
        }
        post(() -> {
            sStarted = true;
            KsInitCallback callback = config.getStartCallback();
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public static KsLoadManager getLoadManager() {
        return sLoadManager;
    }

    static boolean isStarted() {
        return sStarted;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
