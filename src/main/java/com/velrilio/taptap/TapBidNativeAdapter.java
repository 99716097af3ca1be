/*
 * Loads feed ads from the Tap ad SDK for a bidding placement, wraps each one in a
 * TapExpressNativeAd, and hands the whole list plus one bid price to the load listener. The price
 * is taken from the first ad that carries a "bid_price" entry. The ads list and the lazily created
 * adNative persist between calls. Each loadAd empties the list and refills it in the SDK callback,
 * so hasAds, getAds and sendWinLossNotification only see the most recent successful load. destroy
 * disposes adNative, so the next loadAd builds a new one.
 */
package com.velrilio.taptap;

import android.app.Activity;
import android.content.Context;

import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.logger.SigmobLog;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapFeedAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TapBidNativeAdapter extends TapNativeAdapterBase {

    /**
     * Supplies the user id for each request and is passed into every wrapped ad.
     */
    WMCustomNativeAdapter
            adapter;
    /**
     * Created on the first loadAd and reused by later loads until destroy disposes it and sets it
     * to null.
     */
    TapAdNative adNative;
    TapNativeAdapterBase.AdLoadListener listener;
    /**
     * getAds returns this same list instance, and it is also passed to the listener on success, so
     * clearing it at the next load empties what both of them hold.
     */
    List<WMNativeAdData> ads=new ArrayList<>();

    public TapBidNativeAdapter(WMCustomNativeAdapter adapter, TapNativeAdapterBase.AdLoadListener adLoadListener) {
        this.adapter = adapter;
        this.listener = adLoadListener;
    }

    @Override
    public List<WMNativeAdData> getAds() {

        return ads;
    }

    /**
     * Lifecycle hooks do nothing here; only destroy releases SDK state.
     */
    @Override
    public void resume(Activity activity) {

    }

    @Override
    public void loadAd(Context context, String placementId, final Map<String, Object> localExtra,
                       final Map<String, Object> serverExtra) {
        try {
            // When a listener is present, a null context ends the load here as a failure, before
            // ads is cleared, so the previous load's ads remain.
            if (context == null && listener != null) {
                WMAdapterError error = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "loadAd with context is null " + placementId);
                this.listener.onNativeAdFailToLoad(error);
                return;
            }
            // From here until the SDK callback adds entries, hasAds returns false.
            ads.clear();
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);
            // Stays empty when localExtra is null or serialization throws; the request is still
            // sent with the empty extra.
            String medExtra = "";
            if (localExtra != null) {
                try {
                    medExtra = JSONSerializer.Serialize(localExtra);
                    SigmobLog.i(getClass().getSimpleName() + " json " + medExtra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (adNative == null) {
                adNative = TapAdManager.get().createAdNative(context);
            }
            // The placement id string is converted to the SDK's integer space id, and the
            // serialized local extras travel as the request's first extra field.
            AdRequest request = new AdRequest.Builder()
                    .withSpaceId(WMBidUtil.parseInt(placementId))
                    .withExtra1(medExtra)
                    .withUserId(adapter.getUserId())
                    .build();
            adNative.loadFeedAd(request, new TapAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String msg) {
                    WMLogUtil.d(WMLogUtil.TAG,"-----------onError---------" + code + ":" + msg);
                    if (listener != null) {
                        listener.onNativeAdFailToLoad(new WMAdapterError(code, msg));
                    }
                }

                @Override
                public void onFeedAdLoad(List<TapFeedAd> list) {
                    // The price comes from the first ad whose extra-info map has a non-null
                    // "bid_price". For example, with ads A (no map), B (120) and C (90), the
                    // reported price is 120, and all three ads are still added.
                    Object bidPrice = null;
                    if (list != null && !list.isEmpty()) {
                        WMLogUtil.d(WMLogUtil.TAG,"-------------onAdLoaded-----------" + list.size());

                        for (int i = 0; i < list.size(); i++) {
                            TapFeedAd feedAd = list.get(i);
                            ads.add(new TapExpressNativeAd(context,adNative, feedAd, adapter, localExtra, serverExtra));
                            if (bidPrice == null) {
                                Map<String, Object> info = feedAd.getMediaExtraInfo();
                                if (info != null) {
                                    bidPrice = info.get("bid_price");
                                }
                            }
                        }
                        if (listener != null) {

                            // bidPrice can still be null here if no ad in the list carried one.
                            listener.onNativeAdLoadSuccess(ads, bidPrice);
                        }

                    } else {
                        // A null or empty list is reported as a load failure that includes the
                        // placement id.
                        if (listener != null) {
                            WMAdapterError error = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "list is null " + placementId);
                            listener.onNativeAdFailToLoad(error);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // Anything thrown while creating adNative or building and sending the request becomes
            // a load failure carrying the exception's message.
            SigmobLog.i(getClass().getSimpleName() + " catch throwable " + e);
            if (listener!=null){
                listener.onNativeAdFailToLoad(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),e.getMessage()));
            }
        }
    }


    @Override
    public boolean hasAds() {
        // Reflects only the latest load, because loadAd clears the list first.
        return !ads.isEmpty();
    }

    @Override
    public void pause(Activity activity) {

    }

    @Override
    public void destroy() {
        // Setting the field to null makes the next loadAd create a fresh instance. The ads list is
        // not cleared, so hasAds can still return true afterwards.
        if (adNative != null) {
            adNative.dispose();
            adNative = null;
        }
    }

    @Override
    public void sendWinLossNotification(boolean isWin, Map<String, Object> ext) {
        // Each stored ad is treated as a TapExpressNativeAd, and its underlying feed ad receives
        // the win or loss notice with the same ext map.
        if (ads != null){
            for (int i = 0; i < ads.size(); i++) {
                TapFeedAd feedAd = (TapFeedAd) ((TapExpressNativeAd) ads.get(i)).getOriginNativeAdData();
                if (feedAd != null) {
                    if (isWin) {
                        feedAd.sendWinNotification(ext);
                    } else {
                        feedAd.sendLossNotification(ext);
                    }
                }
            }
        }

    }


}
