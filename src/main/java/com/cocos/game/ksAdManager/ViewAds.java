/*
 * Loads view ads through the SDK's load manager. Each ad becomes a view carrying the layout its
 * subclass built and is kept in a map by unit id until ShowAd adds it to AdMain's overlay layout.
 * Each load returns a new AdMainCallBack: LOAD is reported as soon as the ad arrives, and RENDER
 * once its view is stored. When the ad is closed, its view is removed from whatever parent holds
 * it.
 */
package com.cocos.game.ksAdManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsAdInteractionListener;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsViewAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Ads shown as views in AdMain's overlay layout (banner, feed, draw), placed by the style; loaded
 * ad views kept by unit id until shown.
 */
class ViewAds {
    private final String m_kind;

    /**
     * Holds at most one view per unit id, so loading the same id again replaces the stored view.
     */
    private final Map<String, View> m_views = new HashMap<>();

    ViewAds(String kind) {
        m_kind = kind;
    }

    /**
     * Reports LOAD and then RENDER with the unit id once the ad view is made, or a LOAD error.
     */
    AdMainCallBack load(String adKey, FrameLayout.LayoutParams params) {
        AdMainCallBack adMainCallBack = new AdMainCallBack();
        KsAdSDK.getLoadManager().loadViewAd(adKey, new KsLoadManager.ViewAdListener() {
            @Override
            public void onError(int code, String msg) {
                AdMain.getInstance().DebugPrintE("Android: ks " + m_kind + " load error code:%s, msg: %s", code, msg);
                adMainCallBack.onLoadError(AdMainCallBack.LoadStatusType.LOAD, adKey, code, msg);
            }

            @Override
            public void onAdLoad(KsViewAd ad) {
                adMainCallBack.onLoadSuccess(AdMainCallBack.LoadStatusType.LOAD, adKey);
                // The view is made with AdMain's game context, and the layout params passed to
                // load go with it into the overlay.
                View view = ad.getAdView(AdMain.getInstance().getGameCtx());
                view.setLayoutParams(params);
                // A closed ad leaves the overlay.
                ad.setInteractionListener(new KsAdInteractionListener() {
                    @Override
                    public void onAdClosed() {
                        // The parent check skips views that are not attached, such as ones never
                        // shown or already removed.
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    }
                });
                // The view is stored before RENDER is reported, so a show requested in answer to
                // RENDER finds it.
                m_views.put(adKey, view);
                adMainCallBack.onLoadSuccess(AdMainCallBack.LoadStatusType.RENDER, adKey);
            }
        });
        return adMainCallBack;
    }

    public void ShowAd(String key) {
        // Removing the view on show means it is added only once. A second show for the same id
        // does nothing until the ad is loaded again.
        View view = m_views.remove(key);
        if (view != null) {
            // The view is added with the params it already carries, so the subclass's placement
            // takes effect.
            AdMain.getInstance().CreateAndGetFrameLayout().addView(view);
        }
    }
}
