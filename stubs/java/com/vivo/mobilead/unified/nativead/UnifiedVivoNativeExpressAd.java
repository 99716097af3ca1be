// Stand-in for the vivo ad SDK's unified express native ad loader.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.HashMap;
import java.util.Map;

public class UnifiedVivoNativeExpressAd {
    private static final Map<String, Integer> PRICES = new HashMap<>();

    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoNativeExpressAdListener listener;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Sets the price the views of later loads for this position carry (0 when never set).
     */
    public static void setPrice(String positionId, int price) {
        PRICES.put(positionId, price);
    }

    /**
     * Answers later on the main looper: a placeholder express view for a non-empty position id,
     * else onAdFailed.
     */
    public void loadAd() {
        // Makes one placeholder view here from the setPrice table instead of fetching and
        // rendering an ad from vivo's ad server as the SDK does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                String positionId = params != null ? params.getPositionId() : null;
                if (TextUtils.isEmpty(positionId)) {
                    listener.onAdFailed(new VivoAdError(402, "position id is empty"));
                    return;
                }
                Integer price = PRICES.get(positionId);
                listener.onAdReady(new VivoNativeExpressView(activity, params, price != null ? price : 0, listener));
            }
        });
    }
}
