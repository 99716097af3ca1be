// Stand-in for the ad SDK's ad loader (com.kwad.sdk.api.KsLoadManager). A load answers later on
// the main looper: an ad for a non-empty placement id once the SDK has started, else a failure.
package com.kwad.sdk.api;

import android.text.TextUtils;

public class KsLoadManager {

    public static final int ERROR_NOT_STARTED = 2001;
    public static final int ERROR_NO_POS_ID = 2002;

    public interface FullScreenAdListener {
        void onError(int code, String msg);

        void onAdLoad(KsFullScreenAd ad);
    }

    public interface ViewAdListener {
        void onError(int code, String msg);

        void onAdLoad(KsViewAd ad);
    }

    KsLoadManager() {
    }

    /**
     * Splash, interstitial and rewarded video ads: shown by the SDK over the whole screen.
     */
    public void loadFullScreenAd(String posId, FullScreenAdListener listener) {
        KsAdSDK.post(() -> {
            if (check(posId, listener::onError)) {
                listener.onAdLoad(new KsFullScreenAd(posId));
            }
        });
    }

    /**
     * Banner, feed and draw ads: a view the app places itself.
     */
    public void loadViewAd(String posId, ViewAdListener listener) {
        KsAdSDK.post(() -> {
            if (check(posId, listener::onError)) {
                listener.onAdLoad(new KsViewAd(posId));
            }
        });
    }

    private interface ErrorSink {
        void onError(int code, String msg);
    }

    private static boolean check(String posId, ErrorSink sink) {
        if (!KsAdSDK.isStarted()) {
            sink.onError(ERROR_NOT_STARTED, "sdk not started");
            return false;
        }
        if (TextUtils.isEmpty(posId)) {
            sink.onError(ERROR_NO_POS_ID, "empty placement id");
            return false;
        }
        return true;
    }
}
