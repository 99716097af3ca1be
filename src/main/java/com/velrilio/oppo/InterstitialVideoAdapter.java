/*
 * Wraps one mobad SDK InterstitialVideoAd so the mediation layer can load, show and bid with it
 * through an InterstitialCallback. loadAd builds the video ad with a listener that forwards click,
 * close, show, play-end, failure and ready events, then starts the load. The adReady flag is
 * raised on the ready event and dropped on reload, show and destroy, and isReady also requires a
 * live videoAd. destroy releases and nulls the ad, so after it showAd reports a play error and
 * notifyBiddingResult does nothing until the next loadAd.
 */
package com.velrilio.oppo;

import android.app.Activity;

import com.czhj.sdk.logger.SigmobLog;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;

import java.util.Map;

public final class InterstitialVideoAdapter extends InterstitialAdapterBase {

    /**
     * Consulted when the ad becomes ready and when it is shown; a bidding type of 1 enables price
     * reporting on ready and passing the winning price on show.
     */
    WMCustomInterstitialAdapter adapter;
    InterstitialCallback listener;
    InterstitialVideoAd videoAd;

    /**
     * Set only by onAdReady; cleared by loadAd, showAd and destroy.
     */
    boolean adReady = false;

    public InterstitialVideoAdapter(WMCustomInterstitialAdapter adapter, InterstitialCallback listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void loadAd(Activity activity, String placementId) {
        try {
            // Cleared first so isReady stays false until the new ad signals ready.
            adReady = false;
            // The listener is given to the constructor rather than set afterwards.
            videoAd = new InterstitialVideoAd(activity, placementId, new IInterstitialVideoAdListener() {

                @Override
                public void onAdClick() {
                    if (listener != null) {
                        listener.onInterstitialAdClick();
                    }
                }

                @Override
                public void onAdClose() {
                    if (listener != null) {
                        listener.onInterstitialAdClose();
                    }
                }

                @Override
                public void onAdFailed(String msg) {

                }

                @Override
                public void onAdFailed(int code, String msg) {
                    // Coded failures are passed up unchanged as load errors; they are the only
                    // load failure this listener reports.
                    reportLoadError(new WMAdapterError(code, msg));
                }

                @Override
                public void onAdReady() {

                    adReady = true;
                    if (videoAd != null && adapter.getBiddingType() == 1) {
                        // A price of 0 or below is sent as "0"; getECPM() returning 300 sends
                        // "300".
                        String bidEcpm = videoAd.getECPM() > 0 ? String.valueOf(videoAd.getECPM()) : "0";

                        if (listener != null) {
                            listener.adapterDidLoadBiddingPriceSuccess(bidEcpm);
                        }
                    }

                    // Success follows the price report so bidding listeners see the price before
                    // the load result.
                    if (listener != null) {
                        listener.onInterstitialAdLoadSuccess();
                    }
                }

                @Override
                public void onAdShow() {
                    if (listener != null) {
                        listener.onInterstitialAdStartPlaying();
                    }
                }

                @Override
                public void onVideoPlayComplete() {
                    if (listener != null) {
                        // Video completion is mapped to the callback's play-end event.
                        listener.onInterstitialAdPlayEnd();
                    }
                }
            });
            videoAd.loadAd();
        } catch (Throwable e) {
            // Any Throwable during creation or load is turned into a load error whose message is
            // prefixed, for example "oppo catch error load x" for a cause "x".
            reportLoadError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "oppo catch error load " + e.getMessage()));
        }
    }

    void reportLoadError(WMAdapterError error) {
        if (listener != null) {
            listener.onInterstitialAdFailToLoad(error);
        }
    }

    private void reportPlayError(WMAdapterError error) {
        if (listener != null) {
            listener.onInterstitialAdFailToPlaying(error);
        }
    }

    @Override
    public boolean isReady() {
        return videoAd != null && adReady;
    }

    @Override
    public void showAd(Map<String, Object> localExtra) {
        try {
            if (videoAd != null) {

                // For bidding type 1 the "eCpm" value from localExtra is parsed with
                // WMBidUtil.parseInt and set on the ad before it is shown; a null localExtra
                // throws here and ends up as a play error.
                if (adapter.getBiddingType() == 1) {

                    Object cpm = localExtra.get("eCpm");
                    if (cpm != null) {
                        videoAd.setBidECPM(WMBidUtil.parseInt(cpm));
                    }
                }

                videoAd.showAd();
            } else {
                reportPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mInterstitialVideoAd is null when show"));
            }
            // Runs after either branch, so one ready ad allows one show attempt; an exception
            // thrown earlier skips it.
            adReady = false;
        } catch (Throwable e) {
            reportPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "oppo catch error when show " + e.getMessage()));
        }
    }


    @Override
    public void notifyBiddingResult(boolean isWinner, int highestLossPrice) {
        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + isWinner + ":" + highestLossPrice);
        if (videoAd != null) {
            if (isWinner) {
                videoAd.notifyRankWin(highestLossPrice);
            } else {
                // Losses use the fixed reason code 1 and the label "other" along with the highest
                // loss price.
                videoAd.notifyRankLoss(1, "other", highestLossPrice);
            }
        }
    }

    @Override
    public void destroy() {
        if (videoAd != null) {
            videoAd.destroyAd();
            // Dropping the reference makes isReady false and turns later show calls into a "null
            // when show" play error.
            videoAd = null;
            adReady = false;
        }
    }
}
