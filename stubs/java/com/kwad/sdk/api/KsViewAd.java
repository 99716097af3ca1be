// Stand-in for the ad SDK's view ad (com.kwad.sdk.api): a plain placeholder view that reports
// that it showed once it is on screen. A close comes only when something calls close() (the
// placeholder's tag is the ad).
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class KsViewAd {

    private final String posId;
    private KsAdInteractionListener listener = new KsAdInteractionListener() {
    };
    private TextView view;

    KsViewAd(String posId) {
        this.posId = posId;
    }

    public void setInteractionListener(KsAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getAdView(Context context) {
        if (view == null) {
            view = new TextView(context);
            view.setText("Ad " + posId);
            view.setTextColor(Color.BLACK);
            view.setBackgroundColor(Color.LTGRAY);
            view.setGravity(Gravity.CENTER);
            view.setTag(this);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    listener.onAdShow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return view;
    }

    public void close() {
        listener.onAdClosed();
    }
}
