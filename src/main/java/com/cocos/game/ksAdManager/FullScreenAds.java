/*
 * Loads full-screen ads through the SDK's load manager and keeps each loaded ad in a map by unit
 * id. ShowAd takes the ad out and shows it on AdMain's game context. Subclasses give the kind name
 * used in error logs and may use onLoaded to attach listeners before the load is reported. Each
 * LoadAd returns a new AdMainCallBack, and the SDK listener reports on it.
 */
package com.cocos.game.ksAdManager;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenAd;
import com.kwad.sdk.api.KsLoadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Ads the SDK shows over the whole screen (splash, interstitial, rewarded video), loaded ads kept
 * by unit id until shown.
 */
class FullScreenAds {
    private final String m_kind;

    /**
     * Holds at most one ad per unit id, so loading the same id again replaces the stored ad.
     */
    private final Map<String, KsFullScreenAd> m_ads = new HashMap<>();

    FullScreenAds(String kind) {
        m_kind = kind;
    }

    /**
     * Reports LOAD and then RENDER with the unit id once the ad can be shown, or a LOAD error.
     */
    public AdMainCallBack LoadAd(String adKey) {
        AdMainCallBack adMainCallBack = new AdMainCallBack();
        KsAdSDK.getLoadManager().loadFullScreenAd(adKey, new KsLoadManager.FullScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                AdMain.getInstance().DebugPrintE("Android: ks " + m_kind + " load error code:%s, msg: %s", code, msg);
                adMainCallBack.onLoadError(AdMainCallBack.LoadStatusType.LOAD, adKey, code, msg);
            }

            @Override
            public void onAdLoad(KsFullScreenAd ad) {
                // The ad is stored before the reports go out, so a show started in answer to
                // RENDER finds it.
                m_ads.put(adKey, ad);
                onLoaded(ad, adMainCallBack);
                adMainCallBack.onLoadSuccess(AdMainCallBack.LoadStatusType.LOAD, adKey);
                adMainCallBack.onLoadSuccess(AdMainCallBack.LoadStatusType.RENDER, adKey);
            }
        });
        return adMainCallBack;
    }

    /** What a kind of ad adds to a loaded ad before it is reported. */
    void onLoaded(KsFullScreenAd ad, AdMainCallBack adMainCallBack) {
    }

    public void ShowAd(String key) {
        // Removing the ad means it shows only once. A second ShowAd for the same id does nothing
        // until the ad is loaded again.
        KsFullScreenAd ad = m_ads.remove(key);
        if (ad != null) {
            // The cast requires AdMain's game context to be an Activity.
            ad.showAd((Activity) AdMain.getInstance().getGameCtx());
        }
    }
}
