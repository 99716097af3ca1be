/*
 * Bridges the host's native adapter calls to a NativeAdapterBase helper. Each loadAd builds a
 * fresh helper bound to the activity, picked by renderType, and starts its load. The helper
 * answers through loadListener, which turns results into bid-price, load, click and show calls on
 * the host. isReady, destroyAd and notifyBiddingResult act on the latest helper and do nothing
 * while there is none.
 */
package com.velrilio.vivo;

import android.app.Activity;

import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

/**
 * Native (feed) adapter over the vivo SDK. The server extra "renderType" chooses the helper:
 * "express" loads express views through VivoNativeExpressAdapter; any other value, or none, loads
 * self-render responses through VivoNativeAdapter. The helpers' events are handed to the host.
 */
public class VivoNativeAdAdapter extends WMCustomNativeAdapter {

    /**
     * Replaced on each load and cleared by destroyAd; null means no load has been made since.
     */
    private NativeAdapterBase nativeAdapter;

    private final NativeAdapterBase.NativeAdLoadListener loadListener = new NativeAdapterBase.NativeAdLoadListener() {
        @Override
        public void onNativeAdLoadSuccess(List<WMNativeAdData> list, int price) {
            SigmobLog.i(VivoNativeAdAdapter.this.getClass().getSimpleName() + " onNativeAdLoadSuccess:" + list.size() + ":" + price);
            // In bidding type 1 the helper's price is reported before the load success.
            if (getBiddingType() == 1) {
                // The int price is sent as its decimal text, so 350 becomes "350".
                callLoadBiddingSuccess(new BidPrice(String.valueOf(price)));
            }
            callLoadSuccess(list);
        }

        @Override
        public void onNativeAdFailToLoad(WMAdapterError error) {
            SigmobLog.i(VivoNativeAdAdapter.this.getClass().getSimpleName() + " onNativeAdFailToLoad:" + error);
            callLoadFail(error);
        }

        @Override
        public void onADClicked(WMNativeAdData nativeAdData) {
            // Click and exposure arrive per ad, so the host is told which WMNativeAdData was
            // clicked or shown.
            callNativeAdClick(nativeAdData);
        }

        @Override
        public void onADExposure(WMNativeAdData nativeAdData) {
            callNativeAdShow(nativeAdData);
        }
    };

    /**
     * Each load gets a new helper for the given activity and render type, so a bid notice goes to
     * the helper of the latest load.
     */
    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            final String placementId = (String) serverExtra.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);
            // Calling equals on the literal treats a missing or non-String renderType as
            // self-render.
            if ("express".equals(serverExtra.get("renderType"))) {
                nativeAdapter = new VivoNativeExpressAdapter(activity, this, loadListener);
            } else {
                nativeAdapter = new VivoNativeAdapter(activity, this, loadListener);
            }
            // The field is set before loading starts, so isReady and destroyAd reach this helper
            // while its load is still running.
            nativeAdapter.loadAd(placementId, localExtra, serverExtra);
        } catch (Throwable e) {
            SigmobLog.e("vivo load ", e);
            // Any throwable, such as a ClassCastException from a non-String placementId, becomes a
            // load failure with the adapter-load code.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        return nativeAdapter != null && nativeAdapter.isReady();
    }

    /** The helper keeps its last ads after destroy, so it is dropped here for isReady to turn false. */
    @Override
    public void destroyAd() {
        if (nativeAdapter != null) {
            nativeAdapter.destroy();
            nativeAdapter = null;
        }
    }

    @Override
    public void notifyBiddingResult(boolean isWinBidding, String winBiddingPrice, Map<String, Object> serverExtra) {
        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + isWinBidding + ":" + winBiddingPrice);
        if (nativeAdapter != null) {
            // The winning price string goes unchanged to the latest helper; nothing is sent before
            // a load or after destroyAd.
            nativeAdapter.sendBidNotification(isWinBidding, winBiddingPrice);
        }
    }
}
