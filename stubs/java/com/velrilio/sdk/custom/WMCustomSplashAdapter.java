// Stand-in for the ad-mediation host: the base of a network's splash adapter.
package com.velrilio.sdk.custom;

import android.app.Activity;
import android.view.ViewGroup;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.Map;

public abstract class WMCustomSplashAdapter extends WMCustomAdapterBase {

    public abstract void loadAd(Activity activity, ViewGroup adContainer, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void showAd(Activity activity, ViewGroup adContainer, Map<String, Object> eventData);

    public void callSplashAdShow() {
        emit("splashAdShow");
    }

    public void callSplashAdClick() {
        emit("splashAdClick");
    }

    public void callSplashAdClosed() {
        emit("splashAdClosed");
    }

    public void callSplashAdSkipped() {
        emit("splashAdSkipped");
    }

    public void callSplashAdShowError(WMAdapterError error) {
        emit("splashAdShowError", error);
    }
}
