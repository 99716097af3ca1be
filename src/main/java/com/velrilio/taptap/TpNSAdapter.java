/*
 * Shows a Tap feed ad as a splash view. loadAd sets the view size from the screen or from the
 * custom map, serializes that map into the request's extra field, and asks a TapAdNative that is
 * created once and reused for feed ads. When ads arrive, the first one is wrapped in a
 * TapNativeAdWrapper, a bid price may be reported, and load success is signalled. showAd then
 * gives the wrapper and the stored size to a SplashViewManager, whose listener passes view events
 * on to the splash callbacks. adLoaded, feedAd and feedAdController are shared across methods, so
 * showing, pausing, resuming and bidding notices act only after a successful load.
 */
package com.velrilio.taptap;

import android.app.Activity;
import android.view.ViewGroup;

import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.logger.SigmobLog;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapFeedAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.widget.SplashViewManager;
import com.velrilio.sdk.widget.ViewInteractionListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TpNSAdapter extends WMCustomSplashAdapter {


    /**
     * Wrapper around the loaded feed ad that pause, resume, destroy and the splash view go
     * through; destroyAd releases it and sets it to null.
     */
    private TapNativeAdWrapper feedAdController;
    /**
     * First ad of the last non-empty load, read for its bid price and for win or loss notices.
     */
    private TapFeedAd feedAd;
    /**
     * Lets the listener callbacks log this adapter's class name and read its channel id.
     */
    private WMCustomSplashAdapter adapterSelf = this;
    /**
     * Set only by a non-empty feed load and cleared by every loadAd, showAd and destroyAd, so
     * isReady turns false once the ad has been used.
     */
    private boolean adLoaded = false;
    /**
     * Pixel size computed in loadAd and read later by showAd, together with height.
     */
    private int width;
    private int height;
    /**
     * Created on the first load and reused by later loads.
     */
    private TapAdNative adNative;


    @Override
    public void destroyAd() {

        // Dropping the wrapper is enough to make isReady false, even though feedAd stays set.
        if (feedAdController != null) {
            feedAdController.destroy();
            feedAdController = null;

        }

        adLoaded = false;

    }

    @Override
    public boolean isReady() {
        return adLoaded && feedAd != null && feedAdController!=null;
    }

    @Override
    public void loadAd(final Activity activity, ViewGroup containerForSkip, final Map<String, Object> customeMap, Map<String, Object> serverMap) {
        try {

            // Cleared first so isReady reads false while a new request is pending or after it
            // fails.
            adLoaded = false;
            if (activity == null){

                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),"activity is null"));
                return;

            }
            // A null serverMap or a non-String value throws here, and the outer catch reports it
            // as a load failure.
            final String placementId = (String) serverMap.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);

            // Screen pixels are the default; for example 1080 by 2340 stays unless the custom map
            // gives a nonzero width or height.
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            try {
                Object widthObj = customeMap.get("ad_key_width");
                // A null map throws. The inner catch then keeps the screen size for any side not
                // yet replaced.
                if (widthObj != null && WMBidUtil.parseInt(String.valueOf(widthObj)) != 0) {
                    width = WMBidUtil.parseInt(String.valueOf(widthObj));
                }

                Object heightObj = customeMap.get("ad_key_height");
                if (heightObj != null && WMBidUtil.parseInt(String.valueOf(heightObj)) != 0) {
                    height = WMBidUtil.parseInt(String.valueOf(heightObj));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Stays empty when the map is null or serialization throws, and the request is still
            // sent.
            String json = "";
            if(customeMap!=null){
                try {
                    json = JSONSerializer.Serialize(customeMap);
                    SigmobLog.i(getClass().getSimpleName() + " json " + json);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(adNative==null){
                adNative = TapAdManager.get().createAdNative(activity);

            }

           AdRequest adRequest = new AdRequest.Builder()
                    // spaceId 广告位ID
                    .withSpaceId(WMBidUtil.parseInt(placementId))

                   .withExtra1(json)

                    // 用户id 自定义
                    .withUserId(getUserId())

                    .build();

            // Runs asynchronously: loadAd returns before either callback fires, and each outcome
            // is reported from the callbacks.
            adNative.loadFeedAd(adRequest, new TapAdNative.FeedAdListener() {

                @Override
                public void onError(int code, String message) {
                    SigmobLog.i(adapterSelf.getClass().getSimpleName() + " onError " + code+":"+message);
                    callLoadFail(new WMAdapterError(code,message));

                }

                @Override
                public void onFeedAdLoad(List<TapFeedAd> list) {
                    SigmobLog.i(adapterSelf.getClass().getSimpleName() + " onFeedAdLoad:" + list);
                    if (list != null && !list.isEmpty()) {
                        adLoaded = true;
                        // Only the first ad of the list is used; any others are dropped.
                        feedAd = list.get(0);

                        // Destroying the previous wrapper before replacing it releases the earlier
                        // load's wrapper when a reload succeeds.
                        if (feedAdController != null) {
                            feedAdController.destroy();
                        }
                        feedAdController = new TapNativeAdWrapper(adNative, feedAd, adapterSelf.getChannelId());

                        // When the bidding type is 1, the bid_price entry of the ad's media extra
                        // info is reported as a string, such as 350 becoming "350", with "0" if
                        // the map or entry is missing; this comes before callLoadSuccess.
                        if (getBiddingType() == 1) {
                            String price = "0";
                            Map<String, Object> map = feedAd.getMediaExtraInfo();
                            if (map != null) {
                                Object value = map.get("bid_price");
                                if (value != null) {
                                    price = String.valueOf(value);
                                }
                            }
                            callLoadBiddingSuccess(new BidPrice(price));
                        }

                        callLoadSuccess();

                    } else {
                        // An empty or null list fails the load with the placement id in the
                        // message, and adLoaded stays false.
                        callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),"list is null or size be 0 "+placementId));
                    }

                }


            });


        } catch (Exception e) {
            // Catches anything thrown while the request is being set up, such as a missing space
            // id.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),e.getMessage()));
        }
    }

    @Override
    public void onPause(Activity activity) {


        // Before a load or after destroyAd the wrapper is null, so pausing does nothing.
        if (feedAdController != null) {
            feedAdController.pause(activity);
        }

    }

    @Override
    public void onResume(Activity activity) {


        if (feedAdController != null) {
            feedAdController.resume(activity);
        }

    }

    @Override
    public void notifyBiddingResult(boolean isWinBidding, String winPrice, Map<String, Object> loseMap) {
        try {
            // Nothing is sent without a loaded ad. A win sends winPrice as expect_cost_price; a
            // loss sends it as win_price together with the fixed lose_reason and adn_id values.
            // SDK exceptions are printed and swallowed.
            if (feedAd != null) {
                if (isWinBidding) {
                    Map<String, Object> winMap = new HashMap<>();
                    winMap.put("expect_cost_price", winPrice);
                    feedAd.sendWinNotification(winMap);
                } else {
                    Map<String, Object> lossMap = new HashMap<>();
                    lossMap.put("win_price", winPrice);
                    lossMap.put("lose_reason", 1);
                    lossMap.put("adn_id", 2);
                    feedAd.sendLossNotification(lossMap);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAd(final Activity activity, ViewGroup container, final Map<String, Object> customeMap ) {
        try {
            SigmobLog.i(getClass().getSimpleName() + " showAd");
            // Same three conditions as isReady.
            if (feedAd != null && feedAdController != null && adLoaded) {
                // The listener forwards close, show, show error and click from the view manager to
                // the matching splash callbacks.
                SplashViewManager splashViewManager = new SplashViewManager(activity, width, height, feedAdController, customeMap, new ViewInteractionListener() {
                    @Override
                    public void onAdClose() {
                        callSplashAdClosed();
                    }

                    @Override
                    public void onAdShow() {
                        callSplashAdShow();
                    }

                    @Override
                    public void onAdShowError(WMAdapterError error) {
                        callSplashAdShowError(error);
                    }

                    @Override
                    public void onAdClick() {
                        callSplashAdClick();
                    }
                });

               splashViewManager.show(container);

            } else {
                callSplashAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),"成功加载广告后再进行广告展示！"));
            }

            // Cleared whether or not the show started, so a second showAd without a new load takes
            // the error branch.
            adLoaded = false;

        } catch (Exception e) {
            callSplashAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(),e.getMessage()));
        }
    }



}
