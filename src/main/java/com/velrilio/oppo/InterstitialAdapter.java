/*
 * Wraps one mobad SDK InterstitialAd so the mediation layer can load it, show it and report
 * bidding results through an InterstitialCallback. loadAd creates the ad, attaches a listener that
 * turns SDK events into callback calls, and starts the load. The adReady flag is set when the SDK
 * reports ready and cleared on reload, show and destroy; isReady combines it with the ad
 * reference. showAd and notifyBiddingResult act on the ad built by the most recent loadAd, so that
 * call must come first.
 */
package com.velrilio.oppo;

import android.app.Activity;

import com.czhj.sdk.logger.SigmobLog;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;

import java.util.Map;

public final class InterstitialAdapter extends InterstitialAdapterBase {

    /**
     * Read when the ad becomes ready and again at show time; only a bidding type of 1 turns on the
     * price reporting and bid price paths.
     */
    WMCustomInterstitialAdapter adapter;
    InterstitialCallback listener;
    InterstitialAd ad;

    /**
     * Becomes true only in onAdReady; loadAd, showAd and destroy set it back to false.
     */
    boolean adReady = false;

    public InterstitialAdapter(WMCustomInterstitialAdapter adapter, InterstitialCallback listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void loadAd(Activity activity, String placementId) {
        try {
            // Reset before the new ad is built so isReady reports false while a reload is in
            // flight.
            adReady = false;
            ad = new InterstitialAd(activity, placementId);
            ad.setAdListener(new IInterstitialAdListener() {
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
                    // Only this coded failure variant is forwarded, passing the SDK's code and
                    // message through unchanged as a load error.
                    reportLoadError(new WMAdapterError(code, msg));
                }

                @Override
                public void onAdReady() {

                    adReady = true;
                    if (ad != null && adapter.getBiddingType() == 1) {
                        // Non-positive prices are reported as "0"; for example getECPM() of 150
                        // gives "150", and 0 or -5 gives "0".
                        String bidEcpm = ad.getECPM() > 0 ? String.valueOf(ad.getECPM()) : "0";

                        if (listener != null) {
                            listener.adapterDidLoadBiddingPriceSuccess(bidEcpm);
                        }
                    }

                    // Load success is sent after the price report, so a bidding listener already
                    // has the price when it learns the ad loaded.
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
            });
            ad.loadAd();
        } catch (Throwable e) {
            // Any Throwable from building, wiring or loading the ad becomes a load error; a
            // message "x" is reported as "oppo catch error load x".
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
        return ad != null && adReady;
    }

    @Override
    public void showAd(Map<String, Object> localExtra) {
        try {
            if (ad != null) {

                // With bidding type 1 the "eCpm" entry is parsed by WMBidUtil.parseInt and given
                // to the SDK before showing; localExtra must be non-null here, or the resulting
                // exception is reported as a play error.
                if (adapter.getBiddingType() == 1) {

                    Object cpm = localExtra.get("eCpm");
                    if (cpm != null) {
                        ad.setBidECPM(WMBidUtil.parseInt(cpm));
                    }
                }

                ad.showAd();
            } else {
                reportPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mInterstitialAd is null when show"));
            }
            // Cleared whether or not an ad existed, so another show needs a fresh load; a
            // Throwable thrown before this line skips it.
            adReady = false;
        } catch (Throwable e) {
            reportPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "oppo catch error when show " + e.getMessage()));
        }
    }


    @Override
    public void notifyBiddingResult(boolean isWinner, int highestLossPrice) {
        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + isWinner + ":" + highestLossPrice);
        if (ad != null) {
            if (isWinner) {
                ad.notifyRankWin(highestLossPrice);
            } else {
                // A loss is always sent with the fixed reason code 1 and the label "other"
                // together with the highest loss price.
                ad.notifyRankLoss(1, "other", highestLossPrice);
            }
        }
    }

    @Override
    public void destroy() {
        if (ad != null) {
            // The ad reference is kept, but clearing adReady is enough to make isReady return
            // false.
            ad.destroyAd();
            adReady = false;
        }
    }

}
