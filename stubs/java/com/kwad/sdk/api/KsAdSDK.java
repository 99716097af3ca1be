// Stand-in for the ad SDK's entry point (com.kwad.sdk.api.KsAdSDK). Init and start answer later
// on the main looper: init succeeds for a non-empty app id, start succeeds after a successful init.
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class KsAdSDK {

    public static final int ERROR_NO_APP_ID = 1001;
    public static final int ERROR_NOT_INIT = 1002;

    private static final KsLoadManager sLoadManager = new KsLoadManager();

    private static SdkConfig sConfig;
    private static boolean sInit;
    private static boolean sStarted;

    public static void init(Context context, SdkConfig config) {
        sConfig = config;
        sInit = false;
        sStarted = false;
        post(() -> {
            KsInitCallback callback = config.getInitCallback();
            if (TextUtils.isEmpty(config.getAppId())) {
                if (callback != null) {
                    callback.onFail(ERROR_NO_APP_ID, "empty app id");
                }
                return;
            }
            sInit = true;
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
            KsInitCallback callback = config.getStartCallback();
            if (!sInit) {
                if (callback != null) {
                    callback.onFail(ERROR_NOT_INIT, "sdk not initialized");
                }
                return;
            }
            sStarted = true;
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
