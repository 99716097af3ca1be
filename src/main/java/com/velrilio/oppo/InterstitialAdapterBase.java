/*
 * OpInterstitialAdapter makes one helper per load and calls loadAd with the activity and placement
 * id. It then checks isReady, calls showAd with the event data, passes the bidding result as a
 * whole-number price, and calls destroy on teardown. The helper reports back only through
 * InterstitialCallback, and OpInterstitialAdapter turns those calls into its own load, play, click
 * and close reports.
 */
package com.velrilio.oppo;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.Map;

/**
 * Common shape of the HeyTap interstitial helpers (plain and video) that OpInterstitialAdapter
 * runs. Results and ad events come back through InterstitialCallback.
 */
public abstract class InterstitialAdapterBase {

    public abstract void loadAd(Activity activity, String placementId);

    public abstract boolean isReady();

    public abstract void showAd(Map<String, Object> localExtra);

    public abstract void notifyBiddingResult(boolean isWinner, int highestLossPrice);

    public abstract void destroy();

    public interface InterstitialCallback {

        /** Sent before onInterstitialAdLoadSuccess when the placement is bid on. */
        void adapterDidLoadBiddingPriceSuccess(String price);

        void onInterstitialAdLoadSuccess();

        void onInterstitialAdFailToLoad(WMAdapterError error);

        void onInterstitialAdStartPlaying();

        void onInterstitialAdPlayEnd();

        void onInterstitialAdClick();

        void onInterstitialAdClose();

        void onInterstitialAdFailToPlaying(WMAdapterError error);
    }
}
