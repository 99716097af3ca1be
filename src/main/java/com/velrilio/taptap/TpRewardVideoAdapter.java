/*
 * Loads and plays a Tap reward video for the mediation reward adapter. loadAd serializes the
 * custom map into the request extra, reuses or creates a TapAdNative, and requests a reward video.
 * The load callback stores the ad, sets adLoaded, may report a bid price and signals success.
 * showAd registers a listener that passes Tap playback events on to the video callbacks, then
 * starts playback. rewardVideoAd and adLoaded are the shared state: bidding notices and showAd act
 * only once an ad is stored, and showAd clears adLoaded so a new load is needed before the next
 * show.
 */
package com.velrilio.taptap;

import android.app.Activity;

import com.czhj.sdk.common.json.JSONSerializer;
import com.czhj.sdk.logger.SigmobLog;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class TpRewardVideoAdapter extends WMCustomRewardAdapter {


    /**
     * Last ad delivered by the load or cache callback; it is disposed by destroyAd, or on load
     * when a different ad replaces it.
     */
    private TapRewardVideoAd rewardVideoAd;
    private TapAdNative adNative;
    /**
     * Set by either the cached or the load callback, and cleared by loadAd, by showAd, and by
     * destroyAd when an ad is held.
     */
    private boolean adLoaded = false;

    @Override
    public void destroyAd() {
        // When no ad is held, destroyAd does nothing.
        if (rewardVideoAd != null) {
            rewardVideoAd.dispose();
            rewardVideoAd = null;
            adLoaded = false;
        }

    }

    @Override
    public boolean isReady() {
        return rewardVideoAd != null && adLoaded;
    }

    @Override
    public void loadAd(final Activity activity, final Map<String, Object> customMap, Map<String, Object> serverMap) {
        try {
            // Cleared first so isReady reads false while the request is pending.
            adLoaded = false;
            // A null serverMap or a non-String placement id throws, and the outer Throwable catch
            // reports it as a load failure.
            final String placementId = (String) serverMap.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);


            // Stays empty if the map is null or serialization fails.
            String json = "";
            if (customMap != null) {
                try {
                    json = JSONSerializer.Serialize(customMap);
                    SigmobLog.i(getClass().getSimpleName() + " json " + json);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Created on this adapter's first load and reused afterwards.
            if (adNative == null) {
                adNative = TapAdManager.get().createAdNative(activity);

            }
            // The request carries the parsed space id, the serialized custom map as extra, and the
            // user id.
            AdRequest adRequest = new AdRequest.Builder()
                    // spaceId 广告位ID
                    .withSpaceId(WMBidUtil.parseInt(placementId))

                    .withExtra1(json)

                    // 用户id 自定义
                    .withUserId(getUserId())

                    .build();


            // Results arrive asynchronously through the listener after loadAd has returned.
            adNative.loadRewardVideoAd(
                    adRequest,
                    new TapAdNative.RewardVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            SigmobLog.i(TpRewardVideoAdapter.this.getClass().getSimpleName() + " onError " + code + ":" + message);

                            callLoadFail(new WMAdapterError(code, message));
                        }


                        @Override
                        public void onRewardVideoCached(TapRewardVideoAd tapRewardVideoAd) {
                            SigmobLog.i(TpRewardVideoAdapter.this.getClass().getSimpleName() + " onRewardVideoCached");

                            rewardVideoAd = tapRewardVideoAd;
                            adLoaded = true;
                        }

                        @Override
                        public void onRewardVideoAdLoad(TapRewardVideoAd tapRewardVideoAd) {
                            SigmobLog.i(TpRewardVideoAdapter.this.getClass().getSimpleName() + " onRewardVideoAdLoad:" + tapRewardVideoAd);
                            // Only a different instance is disposed, so delivering the same object
                            // again keeps it usable, while an ad from an earlier load is released.
                            if (rewardVideoAd != null && rewardVideoAd != tapRewardVideoAd) {
                                rewardVideoAd.dispose();
                            }
                            rewardVideoAd = tapRewardVideoAd;
                            adLoaded = true;
                            // When the bidding type is 1 and an ad arrived, bid_price from the
                            // media extra info is reported as a string, defaulting to "0", before
                            // callLoadSuccess.
                            if (getBiddingType() == 1 && tapRewardVideoAd != null) {

                                String price = "0";
                                Map<String, Object> map = tapRewardVideoAd.getMediaExtraInfo();
                                if (map != null) {
                                    Object value = map.get("bid_price");
                                    if (value != null) {
                                        price = String.valueOf(value);
                                    }
                                }
                                callLoadBiddingSuccess(new BidPrice(price));
                            }

                            callLoadSuccess();
                        }
                    }
            );
        } catch (Throwable e) {
            // Catching Throwable also turns errors thrown during setup into a load failure.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));

        }
    }


    @Override
    public void notifyBiddingResult(boolean isWinBidding, String winPrice, Map<String, Object> loseMap) {
        try {
            // Nothing is sent before an ad is stored. A win reports winPrice as expect_cost_price;
            // a loss reports it as win_price with the fixed lose_reason and adn_id values.
            // Exceptions are printed and swallowed.
            if (rewardVideoAd != null) {
                if (isWinBidding) {
                    Map<String, Object> winMap = new HashMap<>();
                    winMap.put("expect_cost_price", winPrice);
                    rewardVideoAd.sendWinNotification(winMap);
                } else {
                    Map<String, Object> lossMap = new HashMap<>();
                    lossMap.put("win_price", winPrice);
                    lossMap.put("lose_reason", 1);
                    lossMap.put("adn_id", 2);
                    rewardVideoAd.sendLossNotification(lossMap);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void showAd(final Activity activity, HashMap<String, String> options, Map<String, Object> customMap) {
        try {
            if (rewardVideoAd != null && adLoaded) {
                // Registered before playback starts, so the events of this show reach the adapter.
                rewardVideoAd.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdValidShow() {
                        callVideoAdShow();
                    }

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onVideoComplete() {
                        callVideoAdPlayComplete();
                    }

                    @Override
                    public void onVideoError() {
                        callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "tap onVideoError"));
                    }

                    @Override
                    public void onAdClose() {
                        callVideoAdClosed();
                    }

                    @Override
                    public void onAdClick() {
                        callVideoAdClick();
                    }

                    @Override
                    public void onSkippedVideo() {
                        callVideoAdSkipped();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String message) {
                        callVideoAdReward(rewardVerify);
                    }

                });
                rewardVideoAd.showRewardVideoAd(activity);

            } else {
                // Reached when no ad is stored or when the ad was already shown since the last
                // load.
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "成功加载广告后再进行广告展示!"));
            }
            // Cleared after every attempt, so each load supports one show.
            adLoaded = false;
        } catch (Throwable e) {
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));

        }

    }

}
