// Stand-in for the HeyTap mobile ad SDK: splash ad.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.StandInAd;
import com.heytap.msp.mobad.api.listener.IHotSplashListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

/**
 * Starts loading when made. Shows once as a placeholder over the activity; click() and dismiss()
 * (skip or time out) are what happens to it afterwards.
 */
public class HotSplashAd extends StandInAd {

    private final IHotSplashListener listener;
    private boolean loaded;

    public HotSplashAd(Activity activity, String placementId, IHotSplashListener listener, SplashAdParams params) {
        super(placementId, ecpmsOf(placementId)[0]);
        requireContext(activity);
        this.listener = listener;
        // No request leaves the device here, so only an empty placement id fails; the SDK can also
        // fail for no fill or a network error.
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || HotSplashAd.this.listener == null) {
                    return;
                }
                if (!hasPlacement(HotSplashAd.this.placementId)) {
                    HotSplashAd.this.listener.onAdFailed(CODE_NO_PLACEMENT, MSG_NO_PLACEMENT);
                    return;
                }
                loaded = true;
                HotSplashAd.this.listener.onAdReady();
            }
        });
    }

    /** Shows a loaded ad once; otherwise does nothing. */
    public void showAd(Activity activity) {
        if (destroyed || !loaded || activity == null) {
            return;
        }
        loaded = false;
        showFullScreen(activity, new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onAdShow(String.valueOf(getECPM()));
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

    /** The splash goes away (skipped or timed out). */
    public void dismiss() {
        if (!destroyed && hideFullScreen() && listener != null) {
            listener.onAdDismissed();
        }
    }
}
