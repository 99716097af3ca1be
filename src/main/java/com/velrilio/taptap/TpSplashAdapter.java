/*
 * Loads and shows a Tap splash ad sized to the real screen, or to the ad_key_width and
 * ad_key_height entries of the custom map. loadAd builds a request with the space id and the
 * accepted express view size, then reuses or creates a TapAdNative. Its load callback stores the
 * ad, sets adLoaded, may report a bid price and signals success. showAd registers an interaction
 * listener, then replaces the container's children with the ad's splash view. splashAd and
 * adLoaded are shared: bidding notices and showAd need a prior load, showAd clears adLoaded, and
 * destroyAd disposes the ad and its view.
 */
package com.velrilio.taptap;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.czhj.sdk.logger.SigmobLog;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapSplashAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class TpSplashAdapter extends WMCustomSplashAdapter {


    /**
     * Ad from the last successful load; destroyAd disposes it and sets it to null.
     */
    private TapSplashAd splashAd;
    private boolean adLoaded = false;
    private TapAdNative adNative;


    /**
     * getRealMetrics gives the full display size, including areas such as system bars that the
     * plain display metrics leave out.
     */
    private static DisplayMetrics getScreenMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }


    @Override
    public void destroyAd() {
        try {
            // Disposes the ad, then destroys its view; any exception is swallowed so destroyAd
            // does not throw to its caller.
            if (splashAd != null) {
                splashAd.dispose();
                splashAd.destroyView();
                splashAd = null;
                adLoaded = false;
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean isReady() {
        return adLoaded && splashAd != null;

    }

    @Override
    public void loadAd(final Activity activity, ViewGroup containerForSkip, final Map<String, Object> customMap, Map<String, Object> serverMap) {
        try {
            // Cleared first so isReady reads false until this request succeeds.
            adLoaded = false;
            if (activity == null) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "activity is null"));
                return;
            }

            // A null serverMap or a non-String value throws, and the outer catch reports it as a
            // load failure.
            final String placementId = (String) serverMap.get("placementId");

            // Real screen pixels are the default, for example 1080 by 2400, unless the custom map
            // supplies nonzero values.
            int width = getScreenMetrics(activity).widthPixels;
            int height = getScreenMetrics(activity).heightPixels;

            try {
                Object widthObj = customMap.get("ad_key_width");
                // A null map throws. The inner catch then keeps the screen size for any side not
                // yet replaced.
                if (widthObj != null && WMBidUtil.parseInt(String.valueOf(widthObj)) != 0) {
                    width = WMBidUtil.parseInt(String.valueOf(widthObj));
                }

                Object heightObj = customMap.get("ad_key_height");
                if (heightObj != null && WMBidUtil.parseInt(String.valueOf(heightObj)) != 0) {
                    height = WMBidUtil.parseInt(String.valueOf(heightObj));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId + ":" + width + ":" + height);

            // Unlike the other Tap requests, this one sends no extra or user id; width and height
            // go in as the accepted express view size.
            AdRequest.Builder builder = new AdRequest.Builder()
                    .withSpaceId(WMBidUtil.parseInt(placementId))

                    .withExpressViewAcceptedSize(width, height)

            ;

            // Created on the first load and reused afterwards.
            if (adNative == null) {
                adNative = TapAdManager.get().createAdNative(activity);

            }


            // The callbacks fire after loadAd returns; the outcome is reported only from them.
            adNative.loadSplashAd(builder.build(), new TapAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    SigmobLog.i(TpSplashAdapter.this.getClass().getSimpleName() + " onError:" + code + ":" + message);
                    callLoadFail(new WMAdapterError(code, message));
                }


                @Override
                public void onSplashAdLoad(TapSplashAd tapSplashAd) {
                    SigmobLog.i(TpSplashAdapter.this.getClass().getSimpleName() + " onSplashAdLoad");
                    // A null ad fails the load and leaves adLoaded false, since it was cleared at
                    // the start of loadAd.
                    if (tapSplashAd == null) {
                        callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "splashAd is null"));

                        return;
                    }

                    splashAd = tapSplashAd;
                    adLoaded = true;

                    // When the bidding type is 1, the bid_price entry of the media extra info is
                    // reported as a string, "0" if it is absent; for example 500 gives "500". This
                    // comes before callLoadSuccess.
                    if (getBiddingType() == 1) {
                        String price = "0";
                        Map<String, Object> map = tapSplashAd.getMediaExtraInfo();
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


            });


        } catch (Exception e) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));

        }
    }


    @Override
    public void notifyBiddingResult(boolean isWinBidding, String winPrice, Map<String, Object> loseMap) {
        try {
            // Nothing is sent without an ad. A win sends winPrice as expect_cost_price; a loss
            // sends it as win_price with the fixed lose_reason and adn_id values. Exceptions are
            // printed and swallowed.
            if (splashAd != null) {
                if (isWinBidding) {

                    Map<String, Object> winMap = new HashMap<>();
                    winMap.put("expect_cost_price", winPrice);
                    splashAd.sendWinNotification(winMap);

                } else {

                    Map<String, Object> lossMap = new HashMap<>();
                    lossMap.put("win_price", winPrice);
                    lossMap.put("lose_reason", 1);
                    lossMap.put("adn_id", 2);
                    splashAd.sendLossNotification(lossMap);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void showAd(final Activity activity, ViewGroup container, final Map<String, Object> customMap) {
        try {
            if (splashAd != null && adLoaded) {

                // Valid show maps to show, skip to skipped, click to click, and time-over to
                // closed; onAdShow does nothing, so the show is reported once.
                splashAd.setSplashInteractionListener(new TapSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdValidShow() {
                        callSplashAdShow();

                    }

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdSkip() {
                        callSplashAdSkipped();
                    }

                    @Override
                    public void onAdClick() {
                        callSplashAdClick();
                    }

                    @Override
                    public void onAdTimeOver() {
                        callSplashAdClosed();

                    }

                });

                // The listener is set before the view is requested and attached, so this show's
                // events are forwarded.
                View splashView = splashAd.getSplashView(activity);

                // Clearing the container first makes the splash view its only child, and
                // MATCH_PARENT makes it fill the container; a null container throws into the
                // show-error catch.
                container.removeAllViews();
                splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(splashView);

            } else {
                callSplashAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mSplashAD is null"));
            }

            // Cleared after every attempt, so a second showAd needs a new load.
            adLoaded = false;

        } catch (Exception e) {
            callSplashAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));

        }
    }


}
