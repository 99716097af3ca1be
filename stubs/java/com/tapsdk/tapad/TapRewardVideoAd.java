// Stand-in for TapTap's ad SDK: a reward video ad. Showing reports that it showed; the video end,
// reward, skip, click and close come only from the methods a run calls.
package com.tapsdk.tapad;

import android.app.Activity;

public class TapRewardVideoAd extends TapAdBase {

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

    TapRewardVideoAd(Object bidPrice) {
        super(bidPrice);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * A disposed ad cannot play and reports a video error.
     */
    public void showRewardVideoAd(Activity activity) {
        if (disposed) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onVideoError();
                }
            });
            return;
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onAdShow();
                listener.onAdValidShow();
            }
        });
    }

    /**
     * The video plays to its end, which earns the reward.
     */
    public void completeVideo() {
        if (listener != null) {
            listener.onVideoComplete();
            listener.onRewardVerify(true, 0, "", 0, "");
        }
    }

    /**
     * The player fails while playing.
     */
    public void failVideo() {
        if (listener != null) {
            listener.onVideoError();
        }
    }

    public void skip() {
        if (listener != null) {
            listener.onSkippedVideo();
        }
    }

    public void click() {
        if (listener != null) {
            listener.onAdClick();
        }
    }

    public void close() {
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
