package com.cocos.game.ksAdManager;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenAd;
import com.kwad.sdk.api.KsLoadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Splash ads, shown by the SDK over the whole screen.
 */
public class AdSplash {
    private static AdSplash instance;

    // Loaded ads by unit id, until shown.
    private final Map<String, KsFullScreenAd> m_ads = new HashMap<>();

    public static AdSplash getInstance() {
        if (instance == null) {
            instance = new AdSplash();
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
                AdMain.getInstance().DebugPrintE("Android: ks splash load error code:%s, msg: %s", code, msg);
                adMainCallBack.onLoadError(AdMainCallBack.LoadStatusType.LOAD, adKey, code, msg);
            }

            @Override
            public void onAdLoad(KsFullScreenAd ad) {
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
