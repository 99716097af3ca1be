/*
 * Bridges the host's native adapter calls to one TapNativeAdapterBase helper held in
 * nativeAdapter. loadAd creates the helper on the first load, picking its kind by bidding type,
 * and passes the placement and extras to it. The helper answers through loadListener, which
 * reports the bid price (bidding type 1 only) and then the ads to the host. isReady, pause,
 * resume, destroyAd and notifyBiddingResult all go to the same helper and do nothing while none
 * exists, so loadAd must come first.
 */
package com.velrilio.taptap;

import android.app.Activity;

import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native (feed) adapter over the TapTap SDK. A bidding placement (bidding type 1) loads express
 * ads through TapBidNativeAdapter; any other placement loads self-render ads through
 * TapNativeAdapter. The ads report their own show, click and render errors to this adapter.
 */
public class TpNativeAdapter extends WMCustomNativeAdapter {

    /**
     * Null before the first load and again after destroyAd; every method checks it before use.
     */
    private TapNativeAdapterBase nativeAdapter;

    /**
     * Shared by every helper this adapter creates; it turns helper results into host calls.
     */
    private final TapNativeAdapterBase.AdLoadListener loadListener = new TapNativeAdapterBase.AdLoadListener() {
        @Override
        public void onNativeAdLoadSuccess(List<WMNativeAdData> ads, Object bidPrice) {
            SigmobLog.i(TpNativeAdapter.this.getClass().getSimpleName() + " onNativeAdLoadSuccess:" + ads.size());
            // In bidding type 1 the price found among the ads is reported before the load
            // success, or "0" when none of them has one.
            if (getBiddingType() == 1) {
                // String.valueOf uses the price object's own text, so an Integer 1200 is reported
                // as "1200".
                callLoadBiddingSuccess(new BidPrice(bidPrice != null ? String.valueOf(bidPrice) : "0"));
            }
            callLoadSuccess(ads);
        }

        @Override
        public void onNativeAdFailToLoad(WMAdapterError error) {
            SigmobLog.i(TpNativeAdapter.this.getClass().getSimpleName() + " onNativeAdFailToLoad:" + error);
            callLoadFail(error);
        }
    };

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // A missing key passes a null id to the helper; a non-String value throws
            // ClassCastException, which the catch below reports as a load failure.
            final String placementId = (String) serverExtra.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);
            // Chosen on the first load and kept until destroyAd, so later loads reuse its TapAdNative.
            if (nativeAdapter == null) {
                // The bidding type is read only when the helper is made, so a placement switched
                // later keeps the first kind until destroyAd.
                if (getBiddingType() == 1) {
                    nativeAdapter = new TapBidNativeAdapter(this, loadListener);
                } else {
                    nativeAdapter = new TapNativeAdapter(this, loadListener);
                }
            }
            nativeAdapter.loadAd(activity, placementId, localExtra, serverExtra);
        } catch (Throwable e) {
            // Any throwable, from the cast or from the helper, becomes a load failure with the
            // adapter-load error code and the throwable's message, which may be null.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // False before a load, after destroyAd, or while the helper holds no ads.
        return nativeAdapter != null && nativeAdapter.hasAds();
    }

    /**
     * The helper keeps its last ads after destroy, so it is dropped here for isReady to turn false.
     */
    @Override
    public void destroyAd() {
        if (nativeAdapter != null) {
            nativeAdapter.destroy();
            nativeAdapter = null;
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (nativeAdapter != null) {
            nativeAdapter.pause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (nativeAdapter != null) {
            nativeAdapter.resume(activity);
        }
    }

    /**
     * Does nothing before a load. A win passes the winning price as expect_cost_price. A loss
     * passes it as win_price, with the fixed codes lose_reason 1 and adn_id 2, as the other TapTap
     * adapters do. Errors are only printed.
     */
    @Override
    public void notifyBiddingResult(boolean isWinBidding, String winPrice, Map<String, Object> loseMap) {
        try {
            if (nativeAdapter != null) {
                Map<String, Object> map = new HashMap<>();
                if (isWinBidding) {
                    map.put("expect_cost_price", winPrice);
                } else {
                    map.put("win_price", winPrice);
                    map.put("lose_reason", 1);
                    map.put("adn_id", 2);
                }
                nativeAdapter.sendWinLossNotification(isWinBidding, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
