// Stand-in for the ad SDK's full-screen ad (com.kwad.sdk.api): showing puts a plain placeholder
// over the whole activity and reports that it showed. Reward and close come only when something
// calls reward() or close() (the placeholder's tag is the ad).
package com.kwad.sdk.api;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class KsFullScreenAd {

    private final String posId;
    private KsAdInteractionListener listener = new KsAdInteractionListener() {
    };
    private TextView view;

    KsFullScreenAd(String posId) {
        this.posId = posId;
    }

    public void setInteractionListener(KsAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        view = new TextView(activity);
        view.setText("Ad " + posId);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setTag(this);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
    }

    public void reward() {
        listener.onRewardVerify();
    }

    public void close() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        listener.onAdClosed();
    }
}
