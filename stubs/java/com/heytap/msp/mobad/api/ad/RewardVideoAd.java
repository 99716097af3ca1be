// Stand-in for the HeyTap mobile ad SDK: reward video ad.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.os.SystemClock;

import com.heytap.msp.mobad.api.StandInAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

/**
 * Loads, then shows once as a placeholder over the activity. What follows the show comes only from
 * the calls a run makes: click(), playComplete(), reward(), close(), openLandingPage(),
 * closeLandingPage().
 */
public class RewardVideoAd extends StandInAd {

    private final Activity activity;
    private final IRewardVideoAdListener listener;
    private boolean loaded;
    private long shownAt;
    private long clicks;

    public RewardVideoAd(Activity activity, String placementId, IRewardVideoAdListener listener) {
        super(placementId, ecpmsOf(placementId)[0]);
        this.activity = requireContext(activity);
        this.listener = listener;
    }

    /**
     * The params are ignored and no request leaves the device, so only an empty placement id
     * fails; the SDK can also fail for no fill or a network error.
     */
    public void loadAd(RewardVideoAdParams params) {
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (!hasPlacement(placementId)) {
                    listener.onAdFailed(CODE_NO_PLACEMENT, MSG_NO_PLACEMENT);
                    return;
                }
                loaded = true;
                listener.onAdSuccess();
            }
        });
    }

    /** True from a load's answer until the ad is shown or destroyed. */
    public boolean isReady() {
        return loaded && !destroyed;
    }

    public void showAd() {
        if (!isReady()) {
            return;
        }
        loaded = false;
        showFullScreen(activity, new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    shownAt = SystemClock.uptimeMillis();
                    listener.onVideoPlayStart();
                }
            }
        });
    }

    @Override
    public void click() {
        if (!destroyed && isShowingFullScreen() && listener != null) {
            listener.onAdClick(++clicks);
        }
    }

    /** The video plays to its end. */
    public void playComplete() {
        if (!destroyed && isShowingFullScreen() && listener != null) {
            listener.onVideoPlayComplete();
        }
    }

    /** The person has earned the reward. */
    public void reward() {
        if (!destroyed && isShowingFullScreen() && listener != null) {
            listener.onReward();
        }
    }

    /** The person closes the video; the play time is the time since it showed. */
    public void close() {
        if (!destroyed && hideFullScreen() && listener != null) {
            listener.onVideoPlayClose(SystemClock.uptimeMillis() - shownAt);
        }
    }

    /** The person opens the ad's landing page. */
    public void openLandingPage() {
        if (!destroyed && listener != null) {
            listener.onLandingPageOpen();
        }
    }

    /** The person closes the landing page. */
    public void closeLandingPage() {
        if (!destroyed && listener != null) {
            listener.onLandingPageClose();
        }
    }
}
