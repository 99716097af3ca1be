/*
 * Builds the placement for feed ads and passes it to ViewAds.load. The view keeps its own size and
 * sits in the lower-left corner, moved right by the left margin and up by the bottom margin.
 */
package com.cocos.game.ksAdManager;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Feed ads, shown as views in AdMain's overlay layout: at the left and bottom margins the
 * style gives.
 */
public class AdFeed extends ViewAds {
    private static AdFeed instance;

    private AdFeed() {
        super("feed");
    }

    public static AdFeed getInstance() {
        if (instance == null) {
            instance = new AdFeed();
        }
        return instance;
    }

    public AdMainCallBack LoadAd(String adKey, int left, int bottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.leftMargin = left;
        // For example, left 30 and bottom 100 put the view's lower-left corner 30 px from the left
        // edge and 100 px above the bottom edge.
        params.bottomMargin = bottom;
        return load(adKey, params);
    }
}
