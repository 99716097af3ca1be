// Stand-in for the ad-mediation host: the base of a network's reward video adapter.
package com.velrilio.sdk.custom;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomRewardAdapter extends WMCustomAdapterBase {

    public abstract void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras);

    public abstract void showAd(Activity activity, HashMap<String, String> scenes, Map<String, Object> eventData);

    public void callVideoAdShow() {
        emit("videoAdShow");
    }

    public void callVideoAdClick() {
        emit("videoAdClick");
    }

    public void callVideoAdClosed() {
        emit("videoAdClosed");
    }

    public void callVideoAdPlayComplete() {
        emit("videoAdPlayComplete");
    }

    public void callVideoAdPlayError(WMAdapterError error) {
        emit("videoAdPlayError", error);
    }

    public void callVideoAdSkipped() {
        emit("videoAdSkipped");
    }

    public void callVideoAdReward(boolean rewardVerify) {
        emit("videoAdReward", rewardVerify);
    }
}
