/*
 * OpNativeAdapter makes one helper per load and calls loadAd on it. It then answers readiness
 * through hasAd, passes the bidding result to notifyBidResult, and calls destroy on teardown. The
 * helper reports back only through NativeAdLoadListener, and OpNativeAdapter turns each of those
 * calls into its own load, show and click report.
 */
package com.velrilio.oppo;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

/**
 * Common shape of the HeyTap native helpers (self-render and template) that OpNativeAdapter runs.
 * Results and ad events come back through NativeAdLoadListener.
 */
public abstract class BaseNativeAdapter {

    public abstract void loadAd(String codeId, Map<String, Object> map);

    public abstract void notifyBidResult(boolean isWinner, int winnerPrice);

    public abstract boolean hasAd();

    public abstract void destroy();

    public abstract List<WMNativeAdData> getAdList();

    public interface NativeAdLoadListener {

        /**
         * @param price the first non-zero ECPM among the ads, or 0
         */
        void onNativeAdLoadSuccess(List<WMNativeAdData> list, int price);

        void onNativeAdFailToLoad(WMAdapterError error);

        void onRenderFail(WMNativeAdData nativeAdData, WMAdapterError error);

        void onADExposure(WMNativeAdData nativeAdData);

        void onADClicked(WMNativeAdData nativeAdData);
    }
}
