// Stand-in for TapTap's ad SDK: a splash ad. Its view is a plain placeholder at the requested size;
// once in a window it reports that it showed and counts down SHOW_MILLIS to time over. Skip and
// click come only from the methods a run calls (a click on the view also counts).
package com.tapsdk.tapad;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class TapSplashAd extends TapAdBase {

    public static final long SHOW_MILLIS = 5000;

    public interface AdInteractionListener {
        void onAdShow();

        void onAdValidShow();

        void onAdSkip();

        void onAdClick();

        void onAdTimeOver();
    }

    private final int width;
    private final int height;
    private View splashView;
    private AdInteractionListener listener;
    private final Runnable timeOver = () -> {
        if (listener != null) {
            listener.onAdTimeOver();
        }
    };

    TapSplashAd(Object bidPrice, int width, int height) {
        super(bidPrice);
        this.width = width;
        this.height = height;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView(Activity activity) {
        if (splashView == null) {
            splashView = placeholder(activity, Color.rgb(0xFF, 0xE0, 0xB2), Color.rgb(0xE6, 0x51, 0x00));
            splashView.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
            splashView.setOnClickListener(v -> click());
            whenShown(splashView, () -> {
                if (listener != null) {
                    listener.onAdShow();
                    listener.onAdValidShow();
                }
                handler.postDelayed(timeOver, SHOW_MILLIS);
            });
        }
        return splashView;
    }

    public void skip() {
        handler.removeCallbacks(timeOver);
        if (listener != null) {
            listener.onAdSkip();
        }
    }

    public void click() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    /**
     * Takes the view off the screen and stops the count-down.
     */
    public void destroyView() {
        handler.removeCallbacks(timeOver);
        if (splashView != null && splashView.getParent() instanceof ViewGroup) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        splashView = null;
    }
}
