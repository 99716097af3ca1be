/*
 * Loads template native ads, which the ad SDK renders itself at a requested size, and relays their
 * lifecycle to the mediation layer. loadAd reads the width and height from the map, builds a
 * NativeTempletAd with one listener for the whole batch and starts it. Loaded views are wrapped
 * into adList and reported with a price. Later render, show, click and close callbacks are routed
 * to the matching wrapper's own listeners and to NativeAdLoadListener. notifyBidResult, hasAd and
 * getAdList work on the same adList, and destroy releases the SDK object.
 */
package com.velrilio.oppo;

import android.content.Context;

import com.czhj.sdk.logger.SigmobLog;
import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TempletNativeAdapter extends BaseNativeAdapter {
    /**
     * Wrappers from the most recent load. Every entry is a WrappedNativeAdData, and the callback
     * loops and notifyBidResult depend on that when they cast entries.
     */
    List<WMNativeAdData> adList = new ArrayList<>();
    private Context context;
    WMCustomNativeAdapter adapter;
    /**
     * Every call on this listener is null-checked, so a null listener drops load, render, exposure
     * and click reports.
     */
    NativeAdLoadListener listener;

    public TempletNativeAdapter(Context context, WMCustomNativeAdapter wmCustomNativeAdapter, NativeAdLoadListener listener) {
        this.context = context;
        this.adapter = wmCustomNativeAdapter;
        this.listener = listener;
    }

    private NativeTempletAd nativeTempletAd;



    @Override
    public void loadAd(String codeId, final Map<String, Object> map) {
        try {
            // Clearing here means callbacks that arrive for an earlier batch no longer find a
            // matching wrapper and are ignored.
            adList.clear();
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + codeId);

            // Without a map or size keys the request is 340 dp wide and 0 dp high. With
            // ad_key_width "360" and no height key it becomes 360 x 0.
            int expressViewWidth = 340;
            int expressViewHeight = 0;
            try {
                if (map != null) {
                    // Numbers and numeric strings are parsed. A value of 0 counts as absent, so the
                    // width falls back to 340.
                    Object value = map.get("ad_key_width");
                    // the width is only applied once the height has been read without error
                    int width = value != null && WMBidUtil.parseInt(String.valueOf(value)) != 0 ? WMBidUtil.parseInt(String.valueOf(value)) : 340;
                    value = map.get("ad_key_height");
                    if (value != null && WMBidUtil.parseInt(String.valueOf(value)) != 0) {
                        expressViewHeight = WMBidUtil.parseInt(String.valueOf(value));
                    }
                    expressViewWidth = width;
                }
            } catch (Exception e) {
                WMLogUtil.d(WMLogUtil.TAG, "expressViewWidth:" + e.getMessage());
            }

            WMLogUtil.d(WMLogUtil.TAG, expressViewWidth + "-----expressViewWidth--------expressViewHeight-------:"+expressViewHeight);
            // Both values are passed to the SDK as dp, not pixels.
            NativeAdSize size = new NativeAdSize.Builder().
                    setWidthInDp(expressViewWidth).
                    setHeightInDp(expressViewHeight).build();

            // One listener serves the whole batch. Each per-view callback below finds its wrapper
            // by comparing the SDK view with every wrapper's origin data using equals. The loops
            // keep scanning after a match, so every matching entry is notified.
            nativeTempletAd = new NativeTempletAd(context, codeId, size, new INativeTempletAdListener() {
                @Override
                public void onAdSuccess(List<INativeTempletAdView> list) {
                    // A null or empty success list is reported as a load failure rather than as a
                    // success with no ads.
                    if (list == null || list.isEmpty()) {
                        if (listener != null) {
                            WMAdapterError wmAdapterError = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "onAdSuccess but list size is null");
                            listener.onNativeAdFailToLoad(wmAdapterError);
                        }
                    } else {
                        WMLogUtil.d(WMLogUtil.TAG, "-----------onAdSuccess---------" + list.size());
                        // The batch price is the first non-zero ECPM in list order. For ECPMs 0,
                        // 150 and 200 it ends as 150, and it stays 0 only if all are 0.
                        int sdkBidPrice = 0;
                        for (int i = 0; i < list.size(); i++) {
                            INativeTempletAdView iNativeTempletAdView = list.get(i);
                            if (sdkBidPrice == 0)
                                sdkBidPrice = iNativeTempletAdView.getECPM();

                            iNativeTempletAdView.setBidECPM(iNativeTempletAdView.getECPM());
                            // The wrapper keeps the SDK view as its origin data. The callbacks and
                            // notifyBidResult cast that back to INativeTempletAdView to match or
                            // notify it.
                            adList.add(new WrappedNativeAdData(iNativeTempletAdView, adapter));
                        }

                        if (listener != null)
                            listener.onNativeAdLoadSuccess(adList, sdkBidPrice);
                    }

                }

                @Override
                public void onRenderSuccess(INativeTempletAdView iNativeTempletAdView) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onRenderSuccess---------" + iNativeTempletAdView.hashCode());
                    if (adList != null && adList.size() > 0) {
                        for (int i = 0; i < adList.size(); i++) {
                            WrappedNativeAdData wrappedNativeAdData = (WrappedNativeAdData) adList.get(i);

                            INativeTempletAdView nativeAdView = (INativeTempletAdView) wrappedNativeAdData.getOriginNativeAdData();
                            // Nothing is forwarded for a view that matches no wrapper, or when
                            // adapter is null, because the AdInfo handed on comes from
                            // adapter.getAdInFo.
                            if (nativeAdView != null && nativeAdView.equals(iNativeTempletAdView)) {
                                if (adapter != null) {
                                    AdInfo adInFo = adapter.getAdInFo(wrappedNativeAdData);
                                    if (wrappedNativeAdData.listener != null) {
                                        // The size passed on is the rendered View's current width
                                        // and height in pixels. When the SDK gives no view, the
                                        // wrapper's listener gets null and 0 x 0.
                                        if (iNativeTempletAdView != null && iNativeTempletAdView.getAdView() != null) {
                                            wrappedNativeAdData.listener.onADRenderSuccess(adInFo, iNativeTempletAdView.getAdView(), iNativeTempletAdView.getAdView().getWidth(), iNativeTempletAdView.getAdView().getHeight());
                                        } else {
                                            wrappedNativeAdData.listener.onADRenderSuccess(adInFo, null, 0, 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onRenderFailed(NativeAdError nativeAdError, INativeTempletAdView iNativeTempletAdView) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onRenderFailed---------" + iNativeTempletAdView.hashCode());
                    if (adList != null && adList.size() > 0) {
                        for (int i = 0; i < adList.size(); i++) {
                            WrappedNativeAdData wrappedNativeAdData = (WrappedNativeAdData) adList.get(i);

                            INativeTempletAdView nativeTempletAdView = (INativeTempletAdView) wrappedNativeAdData.getOriginNativeAdData();
                            if (nativeTempletAdView != null && nativeTempletAdView.equals(iNativeTempletAdView)) {
                                if (adapter != null) {
                                    AdInfo info = adapter.getAdInFo(wrappedNativeAdData);

                                    if (wrappedNativeAdData.listener != null) {
                                        // A render failure is reported twice. The wrapper's
                                        // listener gets an adapter-play error through onADError,
                                        // and the load listener gets a WMAdapterError with the
                                        // same code through onRenderFail.
                                        WindMillError windMillError = WindMillError.ERROR_AD_ADAPTER_PLAY;
                                        windMillError.setMessage("oppo ad onRenderFail");
                                        wrappedNativeAdData.listener.onADError(info, windMillError);
                                    }

                                    if (listener != null) {
                                        WMAdapterError wmAdapterError = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "oppo onRenderFail");
                                        listener.onRenderFail(wrappedNativeAdData, wmAdapterError);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdClose(INativeTempletAdView iNativeTempletAdView) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onAdClose---------" + iNativeTempletAdView.hashCode());

                    if (adList != null && adList.size() > 0) {
                        for (int i = 0; i < adList.size(); i++) {
                            WrappedNativeAdData wrappedNativeAdData = (WrappedNativeAdData) adList.get(i);

                            INativeTempletAdView nativeTempletAdView = (INativeTempletAdView) wrappedNativeAdData.getOriginNativeAdData();
                            if (nativeTempletAdView != null && nativeTempletAdView.equals(iNativeTempletAdView)) {


                                // A close only reaches the wrapper's biddingListener, through
                                // onSelected with fixed arguments. Unlike the other view
                                // callbacks, this path does not require adapter to be set.
                                if (wrappedNativeAdData.biddingListener != null) {
                                    wrappedNativeAdData.biddingListener.onSelected(0,"oppo",true);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdShow(INativeTempletAdView iNativeTempletAdView) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onAdShow---------" + iNativeTempletAdView.hashCode());

                    if (adList != null && adList.size() > 0) {
                        for (int i = 0; i < adList.size(); i++) {
                            WrappedNativeAdData wrappedNativeAdData = (WrappedNativeAdData) adList.get(i);

                            INativeTempletAdView nativeTempletAdView = (INativeTempletAdView) wrappedNativeAdData.getOriginNativeAdData();
                            if (nativeTempletAdView != null && nativeTempletAdView.equals(iNativeTempletAdView)) {
                                if (adapter != null) {
                                    AdInfo info = adapter.getAdInFo(wrappedNativeAdData);

                                    // An exposure goes to the wrapper's listener with its AdInfo
                                    // and to the load listener with the wrapper itself.
                                    if (wrappedNativeAdData.listener != null) {
                                        wrappedNativeAdData.listener.onADExposed(info);
                                    }

                                    if (listener != null) {
                                        listener.onADExposure(wrappedNativeAdData);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdFailed(NativeAdError nativeAdError) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onTemplateAdLoadError---------:" + nativeAdError.toString());

                    if (listener != null) {
                        // The SDK's error code is kept and the code ID is appended to its message.
                        // A message "no fill" for code ID "123" becomes "no fill codeId 123".
                        WMAdapterError wmAdapterError = new WMAdapterError(nativeAdError.getCode(), nativeAdError.getMsg() + " codeId " + codeId);
                        listener.onNativeAdFailToLoad(wmAdapterError);
                    }
                }

                @Override
                public void onAdClick(INativeTempletAdView iNativeTempletAdView) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onAdClick---------" + iNativeTempletAdView.hashCode());
                    if (adList != null && adList.size() > 0) {
                        for (int i = 0; i < adList.size(); i++) {
                            WrappedNativeAdData wrappedNativeAdData = (WrappedNativeAdData) adList.get(i);

                            INativeTempletAdView nativeTempletAdView = (INativeTempletAdView) wrappedNativeAdData.getOriginNativeAdData();
                            if (nativeTempletAdView != null && nativeTempletAdView.equals(iNativeTempletAdView)) {
                                if (adapter != null) {
                                    AdInfo info = adapter.getAdInFo(wrappedNativeAdData);

                                    // Clicks use the same two-way reporting as exposures: the
                                    // wrapper's listener first, then the load listener.
                                    if (wrappedNativeAdData.listener != null) {
                                        wrappedNativeAdData.listener.onADClicked(info);
                                    }

                                    if (listener != null) {
                                        listener.onADClicked(wrappedNativeAdData);
                                    }
                                }
                            }
                        }
                    }
                }

            });
            nativeTempletAd.loadAd();

        } catch (Throwable throwable) {
            // Any throwable from sizing, building or starting the load becomes a load failure with
            // the adapter-load code. Its message is the throwable's message, which may be null.
            SigmobLog.e("oppo load ", throwable);
            if (listener != null) {
                WMAdapterError wmAdapterError = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), throwable.getMessage());
                listener.onNativeAdFailToLoad(wmAdapterError);
            }
        }

    }

    @Override
    public void notifyBidResult(boolean isWinner, int winnerPrice) {
        if (adList != null && adList.size() > 0) {
            // Only the first wrapper's view receives the auction result; any other views in the
            // batch get no win or loss call.
            INativeTempletAdView nativeTempletAdView = (INativeTempletAdView) ((WrappedNativeAdData) adList.get(0)).getOriginNativeAdData();
            if (nativeTempletAdView != null) {
                if (isWinner) {
                    nativeTempletAdView.notifyRankWin(winnerPrice);
                } else {
                    nativeTempletAdView.notifyRankLoss(1, "other", winnerPrice);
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
        // Nulling the reference makes a second destroy do nothing. adList is not cleared, so hasAd
        // may still return true.
        if (nativeTempletAd != null) {
            nativeTempletAd.destroyAd();
            nativeTempletAd = null;
        }
    }

    @Override
    public List<WMNativeAdData> getAdList() {
        // Returns the live list, not a copy, so its contents change when the next loadAd clears
        // and refills it.
        return adList;
    }

}
