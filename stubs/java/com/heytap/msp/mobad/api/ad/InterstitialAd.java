// Stand-in for the HeyTap mobile ad SDK: interstitial ad.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.StandInAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

/**
 * Loads, then shows once as a placeholder over the activity. click() and close() are what a person
 * does with it.
 */
public class InterstitialAd extends StandInAd {

    private final Activity activity;
    private IInterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Activity activity, String placementId) {
        super(placementId, ecpmsOf(placementId)[0]);
        this.activity = requireContext(activity);
    }

    public void setAdListener(IInterstitialAdListener listener) {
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

    /** The person closes the shown ad. */
    public void close() {
        if (!destroyed && hideFullScreen() && listener != null) {
            listener.onAdClose();
        }
    }
}
