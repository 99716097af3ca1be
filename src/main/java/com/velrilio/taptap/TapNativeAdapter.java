/*
 * Loads feed ads from the Tap ad SDK for a placement and wraps each in a TapNativeAd. Every
 * wrapper is given this adapter's adNative, and the list is reported together with the first
 * "bid_price" found. The ads list and the lazily created adNative persist between calls. loadAd
 * clears the list, and the SDK callback refills it. pause and resume look up ads whose
 * connectAdToView activity matches the given one and pause or resume their adNative.
 * sendWinLossNotification relays the auction result to each loaded feed ad, and destroy disposes
 * adNative.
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

public final class TapNativeAdapter extends TapNativeAdapterBase {

    /**
     * Supplies the user id for each request and the channel and event hooks each TapNativeAd uses.
     */
    WMCustomNativeAdapter
            adapter;
    /**
     * Created on the first loadAd, shared with every ad from each load, and disposed and set to
     * null by destroy.
     */
    TapAdNative adNative;
    AdLoadListener listener;
    /**
     * The same instance is returned by getAds and passed to the listener, so loadAd's clear
     * empties both.
     */
    List<WMNativeAdData> ads = new ArrayList<>();

    public TapNativeAdapter(WMCustomNativeAdapter adapter, AdLoadListener adLoadListener) {
        this.adapter = adapter;
        listener = adLoadListener;
    }


    @Override
    public List<WMNativeAdData> getAds() {
        return ads;
    }

    @Override
    public void resume(Activity activity) {
        // Only ads that were connected to this same activity are resumed. Ads from one load share
        // adNative, so the same instance can be resumed once per matching ad.
        if (ads != null) {
            for (WMNativeAdData ad : ads) {
                if (ad instanceof TapNativeAd) {
                    TapNativeAd tapNativeAd = ((TapNativeAd) ad);
                    WMLogUtil.d(WMLogUtil.TAG, "---------resume----------");
                    if (tapNativeAd.activityRef != null && activity.equals(tapNativeAd.activityRef.get())) {
                        if (tapNativeAd.adNative != null) {
                            tapNativeAd.adNative.resume();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void loadAd(Context context, String placementId, final Map<String, Object> localExtra,
                       final Map<String, Object> serverExtra) {
        try {
            // Emptied before the request, so hasAds returns false until the SDK callback adds ads.
            ads.clear();
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);
            // Stays empty when localExtra is null or serialization fails; the request is sent
            // either way.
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
            // serialized local extras go in the first extra field.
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
                    Object bidPrice = null;
                    if (list != null && !list.isEmpty()) {
                        WMLogUtil.d(WMLogUtil.TAG,"-------------onAdLoaded-----------" + list.size());

                        for (int i = 0; i < list.size(); i++) {
                            TapFeedAd feedAd = list.get(i);
                            // Each wrapper receives the adNative field as it is when the callback
                            // runs.
                            ads.add(new TapNativeAd(adNative, feedAd, adapter));
                            // The first ad with a non-null "bid_price" sets the price. For
                            // example, with prices (none, 80, 60) the listener gets 80 along with
                            // all three ads.
                            if (bidPrice == null) {
                                Map<String, Object> info = feedAd.getMediaExtraInfo();
                                if (info != null) {
                                    bidPrice = info.get("bid_price");
                                }
                            }
                        }
                        if (listener != null) {
                            // The price passed here is null when no ad supplied one.
                            listener.onNativeAdLoadSuccess(ads, bidPrice);

                        }

                    } else {
                        // A null or empty result list is reported as a load failure that includes
                        // the placement id.
                        if (listener != null) {
                            WMAdapterError error = new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "list is null " + placementId);
                            listener.onNativeAdFailToLoad(error);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // Anything thrown while setting up or sending the request becomes a load failure
            // carrying the exception's message.
            SigmobLog.i(getClass().getSimpleName() + " catch throwable " + e);
            if (listener != null) {
                listener.onNativeAdFailToLoad(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
            }
        }
    }


    @Override
    public boolean hasAds() {
        // Only the latest load counts, since loadAd clears the list first.
        return ads.size() > 0;
    }

    @Override
    public void pause(Activity activity) {
        // Mirrors resume: only ads connected to this activity pause their adNative.
        if (ads != null) {
            for (WMNativeAdData ad : ads) {
                if (ad instanceof TapNativeAd) {
                    TapNativeAd tapNativeAd = ((TapNativeAd) ad);
                    WMLogUtil.d(WMLogUtil.TAG, "---------pause----------");
                    if (tapNativeAd.activityRef != null && activity.equals(tapNativeAd.activityRef.get())) {
                        if (tapNativeAd.adNative != null) {
                            tapNativeAd.adNative.pause();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Setting the field to null makes the next loadAd create a new instance. The ads list is
        // left as it is.
        if (adNative != null) {
            adNative.dispose();
            adNative = null;
        }
    }

    @Override
    public void sendWinLossNotification(boolean isWin, Map<String, Object> ext) {
        // Each stored ad is treated as a TapNativeAd, and its feed ad receives the win or loss
        // notice with the same ext map.
        if (ads != null) {
            for (int i = 0; i < ads.size(); i++) {
                TapFeedAd feedAd = (TapFeedAd) ((TapNativeAd) ads.get(i)).getOriginNativeAdData();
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
