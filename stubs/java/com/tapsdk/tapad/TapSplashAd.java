// Stand-in for TapTap's ad SDK: a splash ad. Its view is a plain placeholder with a "skip" button;
// once in a window it reports that it showed and counts down SHOW_MILLIS to time over. Click and
// skip come only from its view.
package com.tapsdk.tapad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TapSplashAd extends TapAdBase {

    public static final long SHOW_MILLIS = 5000;

    public interface AdInteractionListener {
        void onAdShow();

        void onAdValidShow();

        void onAdSkip();

        void onAdClick();

        void onAdTimeOver();
    }

    private View splashView;
    private AdInteractionListener listener;
    private final Runnable timeOver = () -> listener.onAdTimeOver();

    TapSplashAd(Object bidPrice) {
        super(bidPrice);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public View getSplashView(Activity activity) {
        if (splashView == null) {
            FrameLayout view = new FrameLayout(activity);
            view.addView(label(activity, "ad", Color.rgb(0xFF, 0xE0, 0xB2), Color.rgb(0xE6, 0x51, 0x00),
                    v -> listener.onAdClick()));
            view.addView(label(activity, "skip", Color.WHITE, Color.BLACK, v -> {
                        handler.removeCallbacks(timeOver);
                        listener.onAdSkip();
                    }),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            whenShown(view, () -> {
                listener.onAdShow();
                listener.onAdValidShow();
                handler.postDelayed(timeOver, SHOW_MILLIS);
            });
            splashView = view;
        }
        return splashView;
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
