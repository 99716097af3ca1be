// Stand-in for the vivo ad SDK's self-render native ad loader.
package com.vivo.mobilead.nativead;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.ad.nativead.NativeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VivoNativeAd {
    private static final Map<String, int[]> PRICES = new HashMap<>();

    private final NativeAdParams params;
    private final NativeAdListener listener;

    public VivoNativeAd(Activity activity, NativeAdParams params, NativeAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    /**
     * Sets the prices the responses of later loads for this position carry, one per response in
     * order; responses past the end carry 0.
     */
    public static void setPrices(String positionId, int... prices) {
        PRICES.put(positionId, prices);
    }

    /**
     * Answers later on the main looper: adCount responses (at least one) for a non-empty position
     * id, else onNoAD.
     */
    public void loadAd() {
        // Builds the responses here from the setPrices table instead of requesting ads from vivo's
        // ad server as the SDK does, and the activity given to the constructor is ignored.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                String positionId = params != null ? params.getPositionId() : null;
                if (TextUtils.isEmpty(positionId)) {
                    listener.onNoAD(new AdError(402, "position id is empty"));
                    return;
                }
                int[] prices = PRICES.get(positionId);
                int count = Math.max(1, params.getAdCount());
                List<NativeResponse> responses = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    int price = prices != null && i < prices.length ? prices[i] : 0;
                    responses.add(new NativeResponse(positionId, i, price, listener));
                }
                listener.onADLoaded(responses);
            }
        });
    }
}
