/*
 * Declares the vivo helper that VivoNativeAdAdapter creates for each load. It loads by placement
 * id, reports readiness and its ads, takes bid results as a price string, and is destroyed when
 * the host drops the ad.
 */
package com.velrilio.vivo;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

/**
 * Common shape of the vivo native helpers (self-render and express) that the native entry adapter
 * runs. Results and ad events come back through NativeAdLoadListener.
 */
public abstract class NativeAdapterBase {

    public abstract void loadAd(String placementId, Map<String, Object> localExtra, Map<String, Object> serverExtra);

    public abstract boolean isReady();

    public abstract void sendBidNotification(boolean isWin, String price);

    public abstract void destroy();

    public abstract List<WMNativeAdData> getAdData();

    public interface NativeAdLoadListener {

        /**
         * The price is reported to the host only in bidding type 1.
         */
        void onNativeAdLoadSuccess(List<WMNativeAdData> list, int price);

        void onNativeAdFailToLoad(WMAdapterError error);

        void onADClicked(WMNativeAdData nativeAdData);

        void onADExposure(WMNativeAdData nativeAdData);
    }
}
