// Stand-in for TapTap's ad SDK: a reward video ad. Shown, it covers the activity with a plain
// placeholder with "skip" and "×" buttons and reports that it showed; the video then plays
// VIDEO_MILLIS to its end, which earns the reward. Click, skip and close come only from its view.
// Without an activity the video cannot play.
package com.tapsdk.tapad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class TapRewardVideoAd extends TapAdBase {

    public static final long VIDEO_MILLIS = 15000;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdValidShow();

        void onAdClose();

        void onAdClick();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String message);
    }

    private RewardAdInteractionListener listener;
    private final Runnable videoEnd = () -> {
        listener.onVideoComplete();
        listener.onRewardVerify(true, 1, "", 0, "");
    };

    TapRewardVideoAd(Object bidPrice) {
        super(bidPrice);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (activity == null) {
            handler.post(() -> listener.onVideoError());
            return;
        }
        final FrameLayout view = new FrameLayout(activity);
        view.addView(label(activity, "ad", Color.rgb(0xE1, 0xBE, 0xE7), Color.rgb(0x4A, 0x14, 0x8C),
                v -> listener.onAdClick()));
        LinearLayout buttons = new LinearLayout(activity);
        buttons.addView(label(activity, "skip", Color.WHITE, Color.BLACK, v -> {
            handler.removeCallbacks(videoEnd);
            listener.onSkippedVideo();
        }));
        buttons.addView(label(activity, "\u00d7", Color.WHITE, Color.BLACK, v -> {
            handler.removeCallbacks(videoEnd);
            ((ViewGroup) view.getParent()).removeView(view);
            listener.onAdClose();
        }));
        view.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        whenShown(view, () -> {
            listener.onAdShow();
            listener.onAdValidShow();
            handler.postDelayed(videoEnd, VIDEO_MILLIS);
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
