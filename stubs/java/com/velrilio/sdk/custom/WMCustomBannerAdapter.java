// Stand-in for the ad-mediation host: the base of a network's banner adapter.
package com.velrilio.sdk.custom;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public abstract class WMCustomBannerAdapter extends WMCustomAdapterBase {

    public abstract void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract View getBannerView();

    public void callBannerAdShow() {
        emit("bannerAdShow");
    }

    public void callBannerAdClick() {
        emit("bannerAdClick");
    }

    public void callBannerAdClosed() {
        emit("bannerAdClosed");
    }
}
