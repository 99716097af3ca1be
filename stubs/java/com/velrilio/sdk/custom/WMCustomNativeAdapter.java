// Stand-in for the ad-mediation host: the base of a network's native (feed) adapter.
package com.velrilio.sdk.custom;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

public abstract class WMCustomNativeAdapter extends WMCustomAdapterBase {

    public abstract void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    /** The host's info for one of this adapter's ads: the channel id and the last bid price. */
    public AdInfo getAdInFo(WMNativeAdData adData) {
        BidPrice price = getBidPrice();
        return new AdInfo(getChannelId(), price != null ? price.getPrice() : null);
    }

    public void callLoadSuccess(List<WMNativeAdData> ads) {
        emit("loadSuccess", ads);
    }

    public void callNativeAdShow(WMNativeAdData adData) {
        emit("nativeAdShow", adData);
    }

    public void callNativeAdClick(WMNativeAdData adData) {
        emit("nativeAdClick", adData);
    }

    public void callNativeAdShowError(WMNativeAdData adData, WMAdapterError error) {
        emit("nativeAdShowError", adData, error);
    }
}
