/*
 * Builds the placement for banner ads and passes it to ViewAds.load. The view spans the overlay's
 * full width and sits against the top edge, moved down by the top margin. It uses the given height
 * in pixels when that height is positive.
 */
package com.cocos.game.ksAdManager;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Banner ads, shown as views in AdMain's overlay layout: full width, at the top margin and
 * height the style gives.
 */
public class AdBanner extends ViewAds {
    private static AdBanner instance;

    private AdBanner() {
        super("banner");
    }

    /**
     * There is a single instance, so every banner shares one ViewAds map of loaded views.
     */
    public static AdBanner getInstance() {
        if (instance == null) {
            instance = new AdBanner();
        }
        return instance;
    }

    public AdMainCallBack LoadAd(String adKey, int height, int top) {
        // A height of 0 (no style) leaves the banner its own height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        // For example, top 120 and height 150 give a full-width strip 150 px tall that starts 120
        // px below the overlay's top edge.
        params.topMargin = top;
        return load(adKey, params);
    }
}
