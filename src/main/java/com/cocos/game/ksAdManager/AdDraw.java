/*
 * Builds the placement for draw ads and passes it to ViewAds.load. The view matches the overlay in
 * both directions and is anchored at the bottom, so the bottom margin shortens it from below.
 */
package com.cocos.game.ksAdManager;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Draw ads, shown as views in AdMain's overlay layout: filling the screen above the bottom
 * margin the style gives.
 */
public class AdDraw extends ViewAds {
    private static AdDraw instance;

    private AdDraw() {
        super("draw");
    }

    public static AdDraw getInstance() {
        if (instance == null) {
            instance = new AdDraw();
        }
        return instance;
    }

    public AdMainCallBack LoadAd(String adKey, int bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        // For example, an overlay 1920 px tall with bottom 200 gives a view 1720 px tall whose
        // lower edge sits 200 px above the overlay's bottom.
        params.bottomMargin = bottom;
        return load(adKey, params);
    }
}
