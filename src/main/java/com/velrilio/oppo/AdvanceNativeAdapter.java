/*
 * Loads native ads that arrive as raw ad data from the ad SDK and hands them to the mediation
 * layer. loadAd clears earlier results, builds a NativeAdvanceAd with an inline load listener and
 * starts it. On success every data item is wrapped and the batch goes to NativeAdLoadListener with
 * one price; on an empty result or an error a WMAdapterError goes there instead. The adList filled
 * on success is shared by hasAd, getAdList and notifyBidResult, so they only report ads after a
 * successful load. destroy releases the SDK object.
 */
package com.velrilio.oppo;

import android.content.Context;

import com.czhj.sdk.logger.SigmobLog;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AdvanceNativeAdapter extends BaseNativeAdapter {
    /**
     * Results of the most recent load. It is cleared at the start of each loadAd and filled only
     * in onAdSuccess, so it holds entries only after a non-empty success and until the next load.
     */
    List<WMNativeAdData> adList = new ArrayList<>();
    Context context;
    WMCustomNativeAdapter adapter;

    /**
     * Every call on this listener is null-checked, so with a null listener load results and errors
     * are silently dropped.
     */
    NativeAdLoadListener listener;

    public AdvanceNativeAdapter(Context context, WMCustomNativeAdapter wmCustomNativeAdapter, NativeAdLoadListener listener) {
        this.context = context;
        this.adapter = wmCustomNativeAdapter;
        this.listener = listener;
    }

    private NativeAdvanceAd nativeAdvanceAd;

    @Override
    public void loadAd(final String codeId, Map<String, Object> map) {
        try {
            adList.clear();
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + codeId);

            nativeAdvanceAd = new NativeAdvanceAd(context, codeId, new INativeAdvanceLoadListener() {
                @Override
                public void onAdSuccess(List<INativeAdvanceData> list) {
                    // A null or empty success list is reported as a load failure, not as a success
                    // with no ads.
                    if (list == null || list.isEmpty()) {
                        if (listener != null) {
                            WMAdapterError wmAdapterError = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "onAdSuccess but list size is null");
                            listener.onNativeAdFailToLoad(wmAdapterError);
                        }
                    } else {
                        WMLogUtil.d(WMLogUtil.TAG, "-----------onAdSuccess---------" + list.size());

                        // The batch price is the first non-zero ECPM in list order. For ECPMs 0,
                        // 150 and 200 the loop leaves 150; it stays 0 only when every item reports
                        // 0.
                        int sdkBidPrice = 0;
                        for (int i = 0; i < list.size(); i++) {
                            INativeAdvanceData nativeAdvanceData = list.get(i);
                            if (sdkBidPrice == 0)
                                sdkBidPrice = nativeAdvanceData.getECPM();
                            // Each item's own ECPM is written back to it as its bid ECPM before it
                            // is wrapped.
                            nativeAdvanceData.setBidECPM(nativeAdvanceData.getECPM());

                            adList.add(new OppoNativeAdData(context, nativeAdvanceData, adapter));
                        }

                        if (listener != null)
                            listener.onNativeAdLoadSuccess(adList, sdkBidPrice);
                    }

                }


                @Override
                public void onAdFailed(int code, String msg) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onAdFailed---------:" + code + ":" + msg);
                    if (listener != null) {
                        WMAdapterError wmAdapterError = new WMAdapterError(code, msg + " codeId " + codeId);
                        listener.onNativeAdFailToLoad(wmAdapterError);
                    }
                }
            });

            nativeAdvanceAd.loadAd();

        } catch (Throwable throwable) {
            SigmobLog.e("oppo load ", throwable);
            if (listener != null) {
                WMAdapterError wmAdapterError = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), throwable.getMessage());
                listener.onNativeAdFailToLoad(wmAdapterError);
            }
        }

    }


    @Override
    public void notifyBidResult(boolean isWinner, int winnerPrice) {
        // Only the first wrapped ad is told the auction result; any further items in the batch get
        // no win or loss call.
        if (adList != null && adList.size() > 0) {
            INativeAdvanceData nativeAdvanceData = (INativeAdvanceData) ((OppoNativeAdData) adList.get(0)).getOriginNativeAdData();
            if (nativeAdvanceData != null) {
                if (isWinner) {
                    nativeAdvanceData.notifyRankWin(winnerPrice);
                } else {
                    nativeAdvanceData.notifyRankLoss(1, "other", winnerPrice);
                }
            }
        }
    }

    @Override
    public boolean hasAd() {
        return adList.size() > 0;
    }


    @Override
    public void destroy() {
        // Nulling the reference makes a repeated destroy do nothing. adList is left untouched, so
        // hasAd can still return true afterwards.
        if (nativeAdvanceAd != null) {
            nativeAdvanceAd.destroyAd();
            nativeAdvanceAd = null;
        }
    }

    @Override
    public List<WMNativeAdData> getAdList() {
        // Returns the live list itself, which the next loadAd clears.
        return adList;
    }

}
