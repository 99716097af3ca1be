/*
 * Adds reward reporting to the full-screen flow. When an ad loads, the hook gives it an
 * interaction listener. When the SDK verifies the reward, that listener reports through the same
 * AdMainCallBack that LoadAd returned.
 */
package com.cocos.game.ksAdManager;

import com.kwad.sdk.api.KsAdInteractionListener;
import com.kwad.sdk.api.KsFullScreenAd;

/**
 * Rewarded video ads, shown by the SDK over the whole screen.
 */
public class AdReward extends FullScreenAds {
    private static AdReward instance;

    private AdReward() {
        super("rewarded video");
    }

    public static AdReward getInstance() {
        if (instance == null) {
            instance = new AdReward();
        }
        return instance;
    }

    @Override
    void onLoaded(KsFullScreenAd ad, final AdMainCallBack adMainCallBack) {
        ad.setInteractionListener(new KsAdInteractionListener() {
            @Override
            public void onRewardVerify() {
                // The earned reward reaches the script as a RENDER "2", which AdMain
                // forwards without showing the ad again.
                adMainCallBack.onLoadSuccess(AdMainCallBack.LoadStatusType.RENDER, "2");
            }
        });
    }
}
