package com.cocos.game.ksAdManager;

import android.view.Gravity;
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
 * Banner ads, shown as views in AdMain's overlay layout: full width, at the top margin and
 * height the style gives.
 */
public class AdBanner {
    private static AdBanner instance;

    // Loaded ad views, placed by the style, by unit id until shown.
    private final Map<String, View> m_views = new HashMap<>();

    public static AdBanner getInstance() {
        if (instance == null) {
            instance = new AdBanner();
        }
        return instance;
    }

    /**
     * Reports LOAD and then RENDER with the unit id once the ad view is made, or a LOAD error.
     */
    public AdMainCallBack LoadAd(String adKey, int height, int top) {
        AdMainCallBack adMainCallBack = new AdMainCallBack();
        KsAdSDK.getLoadManager().loadViewAd(adKey, new KsLoadManager.ViewAdListener() {
            @Override
            public void onError(int code, String msg) {
                AdMain.getInstance().DebugPrintE("Android: ks banner load error code:%s, msg: %s", code, msg);
                adMainCallBack.onLoadError(AdMainCallBack.LoadStatusType.LOAD, adKey, code, msg);
            }

            @Override
            public void onAdLoad(KsViewAd ad) {
                adMainCallBack.onLoadSuccess(AdMainCallBack.LoadStatusType.LOAD, adKey);
                View view = ad.getAdView(AdMain.getInstance().getGameCtx());
                // A height of 0 (no style) leaves the banner its own height.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP;
                params.topMargin = top;
                view.setLayoutParams(params);
                // A closed ad leaves the overlay.
                ad.setInteractionListener(new KsAdInteractionListener() {
                    @Override
                    public void onAdClosed() {
                        if (view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    }
                });
                m_views.put(adKey, view);
                adMainCallBack.onLoadSuccess(AdMainCallBack.LoadStatusType.RENDER, adKey);
            }
        });
        return adMainCallBack;
    }

    public void ShowAd(String key) {
        View view = m_views.remove(key);
        if (view != null) {
            AdMain.getInstance().CreateAndGetFrameLayout().addView(view);
        }
    }
}
