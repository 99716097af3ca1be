// Stand-in for the HeyTap mobile ad SDK: interstitial video ad.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.StandInAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

/**
 * Loads, then shows once as a placeholder over the activity. click(), playComplete() and close()
 * are what happens to it afterwards.
 */
public class InterstitialVideoAd extends StandInAd {

    private final Activity activity;
    private final IInterstitialVideoAdListener listener;
    private boolean loaded;

    public InterstitialVideoAd(Activity activity, String placementId, IInterstitialVideoAdListener listener) {
        super(placementId, ecpmsOf(placementId)[0]);
        this.activity = requireContext(activity);
        this.listener = listener;
    }

    /**
     * No request leaves the device here, so the load succeeds whenever the placement id is
     * non-empty; the SDK can also fail for no fill or a network error.
     */
    public void loadAd() {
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
                listener.onAdReady();
            }
        });
    }

    /** Shows a loaded ad once; otherwise does nothing. */
    public void showAd() {
        if (destroyed || !loaded) {
            return;
        }
        loaded = false;
        showFullScreen(activity, new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdShow();
                }
            }
        });
    }

    @Override
    public void click() {
        if (!destroyed && isShowingFullScreen() && listener != null) {
            listener.onAdClick();
        }
    }

    /** The video plays to its end. */
    public void playComplete() {
        if (!destroyed && isShowingFullScreen() && listener != null) {
            listener.onVideoPlayComplete();
        }
    }

    /** The person closes the shown ad. */
    public void close() {
        if (!destroyed && hideFullScreen() && listener != null) {
            listener.onAdClose();
        }
    }
}
