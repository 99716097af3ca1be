package com.cocos.game.ksAdManager;

import android.app.Activity;

import com.kwad.sdk.api.KsAdInteractionListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenAd;
import com.kwad.sdk.api.KsLoadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Rewarded video ads, shown by the SDK over the whole screen.
 */
public class AdReward {
    private static AdReward instance;

    // Loaded ads by unit id, until shown.
    private final Map<String, KsFullScreenAd> m_ads = new HashMap<>();

    public static AdReward getInstance() {
        if (instance == null) {
            instance = new AdReward();
        }
        return instance;
    }

    /**
     * Reports LOAD and then RENDER with the unit id once the ad can be shown, or a LOAD error.
     */
    public AdMainCallBack LoadAd(String adKey) {
        AdMainCallBack adMainCallBack = new AdMainCallBack();
        KsAdSDK.getLoadManager().loadFullScreenAd(adKey, new KsLoadManager.FullScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                AdMain.getInstance().DebugPrintE("Android: ks rewarded video load error code:%s, msg: %s", code, msg);
                adMainCallBack.onLoadError(AdMainCallBack.LoadStatusType.LOAD, adKey, code, msg);
            }

            @Override
            public void onAdLoad(KsFullScreenAd ad) {
                ad.setInteractionListener(new KsAdInteractionListener() {
                    @Override
                    public void onRewardVerify() {
                        // The earned reward reaches the script as a RENDER "2", which AdMain
                        // forwards without showing the ad again.
                        adMainCallBack.onLoadSuccess(AdMainCallBack.LoadStatusType.RENDER, "2");
                    }
                });
                m_ads.put(adKey, ad);
                adMainCallBack.onLoadSuccess(AdMainCallBack.LoadStatusType.LOAD, adKey);
                adMainCallBack.onLoadSuccess(AdMainCallBack.LoadStatusType.RENDER, adKey);
            }
        });
        return adMainCallBack;
    }

    public void ShowAd(String key) {
        KsFullScreenAd ad = m_ads.remove(key);
        if (ad != null) {
            ad.showAd((Activity) AdMain.getInstance().getGameCtx());
        }
    }
}
