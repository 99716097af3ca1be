// Stand-in for the HeyTap mobile ad SDK: banner ad.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;

import com.heytap.msp.mobad.api.StandInAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;

/**
 * Loads into a placeholder view. The view reports the show once it is on screen; a click on it
 * reports a click; close() is the person closing the banner.
 */
public class BannerAd extends StandInAd {

    private final Activity activity;
    private IBannerAdListener listener;
    private View adView;

    public BannerAd(Activity activity, String placementId) {
        super(placementId, ecpmsOf(placementId)[0]);
        this.activity = requireContext(activity);
    }

    public void setAdListener(IBannerAdListener listener) {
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
                adView = placeholder(activity);
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click();
                    }
                });
                onAttached(adView, new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && listener != null) {
                            listener.onAdShow();
                        }
                    }
                });
                listener.onAdReady();
            }
        });
    }

    /** The loaded banner's view; null before the load answers and after destroyAd. */
    public View getAdView() {
        return adView;
    }

    @Override
    public void click() {
        if (!destroyed && adView != null && listener != null) {
            listener.onAdClick();
        }
    }

    /** The person closes the banner. */
    public void close() {
        if (!destroyed && adView != null && listener != null) {
            listener.onAdClose();
        }
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        adView = null;
    }
}
