/*
 * Connects the mediation framework's custom interstitial calls to one interstitial helper. loadAd
 * chooses the helper and starts it. The helper's callback passes every load, bid, play, click and
 * close event on to the matching call report of this adapter and logs each one. isReady, showAd,
 * destroyAd and notifyBiddingResult all act on the helper in the field, so they depend on loadAd
 * having run. Any throwable during loadAd is reported as a load failure instead of being thrown to
 * the framework.
 */
package com.velrilio.oppo;

import android.app.Activity;

import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

/**
 * Interstitial adapter for the HeyTap interstitial ads. The server extra "interstitialType" picks
 * the helper: 2 runs InterstitialVideoAdapter (interstitial video), any other value or none runs
 * InterstitialAdapter (plain interstitial).
 */
public class OpInterstitialAdapter extends WMCustomInterstitialAdapter {

    /** Value of the "interstitialType" server extra that asks for an interstitial video. */
    public static final int INTERSTITIAL_TYPE_VIDEO = 2;

    /**
     * Set by each loadAd, replacing any earlier helper, and set to null by destroyAd. Null means
     * there is nothing to show or pass bidding results to.
     */
    private InterstitialAdapterBase interstitialAdapter;

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // A missing key gives null, which the helper reports as a load failure. A value that
            // is not a String throws ClassCastException, which the catch below reports as a load
            // failure.
            final String placementId = (String) serverExtras.get("placementId");
            // Only the value 2 chooses the video helper. Any other parsed result, including a
            // missing extra, chooses the plain helper.
            int interstitialType = WMBidUtil.parseInt(serverExtras.get("interstitialType"));
            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":" + interstitialType);

            // The callback is built before the helper because the helper receives it when
            // constructed. Each method logs the event and then passes it to the matching framework
            // report.
            InterstitialAdapterBase.InterstitialCallback callback = new InterstitialAdapterBase.InterstitialCallback() {

                @Override
                public void adapterDidLoadBiddingPriceSuccess(String price) {
                    SigmobLog.i(OpInterstitialAdapter.this.getClass().getSimpleName() + " adapterDidLoadBiddingPriceSuccess:" + price);
                    // The price text is wrapped unchanged, so its format is whatever the helper
                    // sends.
                    callLoadBiddingSuccess(new BidPrice(price));
                }

                @Override
                public void onInterstitialAdLoadSuccess() {
                    SigmobLog.i(OpInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdLoadSuccess");
                    // A load success carries no data. The framework later asks whether the ad is
                    // ready through isReady.
                    callLoadSuccess();
                }

                @Override
                public void onInterstitialAdFailToLoad(WMAdapterError error) {
                    SigmobLog.i(OpInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdFailToLoad:" + error);
                    callLoadFail(error);
                }

                @Override
                public void onInterstitialAdStartPlaying() {
                    SigmobLog.i(OpInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdStartPlaying");
                    // The start of playback is reported to the framework as the ad being shown.
                    callVideoAdShow();
                }

                @Override
                public void onInterstitialAdPlayEnd() {
                    SigmobLog.i(OpInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdPlayEnd");
                    // The end of playback is reported as play complete. Closing is reported
                    // separately, through onInterstitialAdClose.
                    callVideoAdPlayComplete();
                }

                @Override
                public void onInterstitialAdClick() {
                    SigmobLog.i(OpInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdClick");
                    callVideoAdClick();
                }

                @Override
                public void onInterstitialAdClose() {
                    SigmobLog.i(OpInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdClose");
                    callVideoAdClosed();
                }

                @Override
                public void onInterstitialAdFailToPlaying(WMAdapterError error) {
                    SigmobLog.i(OpInterstitialAdapter.this.getClass().getSimpleName() + " onInterstitialAdFailToPlaying:" + error);
                    // A failure during playback is reported as a play error, apart from load
                    // failures.
                    callVideoAdPlayError(error);
                }
            };

            // A missing activity or placement id is reported by the helper as a load failure.
            if (interstitialType == INTERSTITIAL_TYPE_VIDEO) {
                interstitialAdapter = new InterstitialVideoAdapter(this, callback);
            } else {
                interstitialAdapter = new InterstitialAdapter(this, callback);
            }
            // The result comes back only through the callback, because this call returns nothing.
            interstitialAdapter.loadAd(activity, placementId);
        } catch (Throwable e) {
            SigmobLog.e("oppo load ", e);
            // When the throwable has no message, the error is sent with a null message.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // False before any loadAd, after destroyAd, and while the helper does not report a ready
        // ad.
        return interstitialAdapter != null && interstitialAdapter.isReady();
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> scenes, Map<String, Object> eventData) {
        // The helper reads the bid eCPM ("eCpm") from eventData and allows one show per load.
        if (interstitialAdapter != null) {
            interstitialAdapter.showAd(eventData);
        } else {
            // Without a helper, the framework receives a play error instead of silence.
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "成功加载广告后再进行广告展示!"));
        }
    }

    @Override
    public void destroyAd() {
        if (interstitialAdapter != null) {
            // The helper is destroyed and then dropped, so later calls find null and isReady
            // answers false.
            interstitialAdapter.destroy();
            interstitialAdapter = null;
        }
    }

    @Override
    public void notifyBiddingResult(final boolean isWinBidding, final String winBiddingPrice, final Map<String, Object> serverExtra) {
        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + isWinBidding + ":" + winBiddingPrice);
        try {
            // Results that arrive before loadAd or after destroyAd are ignored.
            if (interstitialAdapter != null) {
                // Anything thrown while parsing or passing on the price is caught below and only
                // printed, so it never reaches the framework as an error.
                interstitialAdapter.notifyBiddingResult(isWinBidding, WMBidUtil.parseInt(winBiddingPrice));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
