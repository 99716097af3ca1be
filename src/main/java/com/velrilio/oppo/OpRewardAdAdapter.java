/*
 * Loads and shows a rewarded video through the SDK's RewardVideoAd and forwards its callbacks to
 * the WindMill reward callbacks. loadAd builds a new RewardVideoAd with a listener and starts
 * loading with a fetch timeout. Success is reported from onAdSuccess, after a bid price in bidding
 * mode. showAd plays only when the ad reports itself ready, and in bidding mode first hands the
 * SDK the eCPM from eventData. The two close callbacks share closeNotified, so the framework hears
 * one close per showing.
 */
package com.velrilio.oppo;

import android.app.Activity;

import com.czhj.sdk.logger.SigmobLog;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.HashMap;
import java.util.Map;

public class OpRewardAdAdapter extends WMCustomRewardAdapter {

    private RewardVideoAd rewardAd;
    /**
     * Keeps callVideoAdClosed to one call, since both onVideoPlayClose and onLandingPageClose can
     * report a close. It is reset on load, show and destroy.
     */
    private boolean closeNotified = false;

    @Override
    public void destroyAd() {
        // The flag is cleared only when an ad existed; with no ad it is left as it was.
        if (this.rewardAd != null) {
            rewardAd.destroyAd();
            this.rewardAd = null;
            closeNotified = false;
        }
    }

    @Override
    public boolean isReady() {
        return this.rewardAd != null && this.rewardAd.isReady();
    }

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // Reset first so that a close from this load's showing can be reported even if an
            // earlier close already set the flag.
            closeNotified = false;

            // There is no check for a null activity or an empty placementId. Whatever they are is
            // handed to RewardVideoAd, and any exception it throws lands in the catch below.
            final String placementId = (String) serverExtras.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);

            this.rewardAd = new RewardVideoAd(activity, placementId, new IRewardVideoAdListener() {

                @Override
                public void onVideoPlayStart() {
                    SigmobLog.i(OpRewardAdAdapter.this.getClass().getSimpleName() + " onVideoPlayStart()");
                    callVideoAdShow();
                }

                @Override
                public void onReward(Object... args) {
                    SigmobLog.i(OpRewardAdAdapter.this.getClass().getSimpleName() + " onReward()");
                    // The reward is always reported as earned; the args passed by the SDK are not
                    // inspected.
                    callVideoAdReward(true);
                }

                @Override
                public void onVideoPlayError(String msg) {
                    SigmobLog.i(OpRewardAdAdapter.this.getClass().getSimpleName() + " onVideoPlayError:" + msg);
                    // Playback errors use ERROR_AD_ADAPTER_PLAY with the SDK's message, since this
                    // callback carries no SDK code.
                    callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), msg));
                }

                @Override
                public void onVideoPlayComplete() {
                    SigmobLog.i(OpRewardAdAdapter.this.getClass().getSimpleName() + " onVideoPlayComplete()");
                    callVideoAdPlayComplete();
                }

                @Override
                public void onVideoPlayClose(long playTime) {
                    SigmobLog.i(OpRewardAdAdapter.this.getClass().getSimpleName() + " onVideoPlayClose()");
                    if (!closeNotified) {
                        callVideoAdClosed();
                        closeNotified = true;
                    }
                }

                @Override
                public void onAdSuccess() {
                    SigmobLog.i(OpRewardAdAdapter.this.getClass().getSimpleName() + " onAdSuccess()");
                    // Positive eCPM values become their decimal string, so 300 gives "300";
                    // anything else gives "0". The bid eCPM is not set on the SDK here but in
                    // showAd.
                    if (getBiddingType() == 1) {
                        String ecpm = rewardAd.getECPM() > 0 ? String.valueOf(rewardAd.getECPM()) : "0";
                        callLoadBiddingSuccess(new BidPrice(ecpm));
                    }
                    callLoadSuccess();
                }

                @Override
                public void onAdFailed(int code, String msg) {
                    SigmobLog.i(OpRewardAdAdapter.this.getClass().getSimpleName() + " onAdFailed:" + code + ":" + msg);
                    callLoadFail(new WMAdapterError(code, msg));
                }

                @Override
                public void onAdFailed(String msg) {
                }

                @Override
                public void onAdClick(long clikNum) {
                    SigmobLog.i(OpRewardAdAdapter.this.getClass().getSimpleName() + " onAdClick()");
                    // The click count from the SDK is ignored; each onAdClick reports one click.
                    callVideoAdClick();
                }

                @Override
                public void onLandingPageOpen() {
                    // Only logged; the close may instead be reported by onLandingPageClose.
                    SigmobLog.i(OpRewardAdAdapter.this.getClass().getSimpleName() + " onLandingPageOpen()");
                }

                @Override
                public void onLandingPageClose() {
                    SigmobLog.i(OpRewardAdAdapter.this.getClass().getSimpleName() + " onLandingPageClose()");
                    if (!closeNotified) {
                        callVideoAdClosed();
                        closeNotified = true;
                    }
                }
            });

            // The fetch timeout is the only parameter set, and loading starts with the next call.
            RewardVideoAdParams params = new RewardVideoAdParams.Builder()
                    .setFetchTimeout(5000)
                    .build();

            rewardAd.loadAd(params);

        } catch (Throwable e) {
            SigmobLog.e("oppo load ", e);
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(final boolean isWinBidding, final String winBiddingPrice, final Map<String, Object> serverExtra) {

        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + isWinBidding + ":" + winBiddingPrice);
        try {
            if (rewardAd != null) {
                if (isWinBidding) {
                    rewardAd.notifyRankWin(WMBidUtil.parseInt(winBiddingPrice));
                } else {
                    rewardAd.notifyRankLoss(1, "other", WMBidUtil.parseInt(winBiddingPrice));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAd(final Activity activity, HashMap<String, String> scenes, Map<String, Object> eventData) {

        try {
            if (rewardAd != null && rewardAd.isReady()) {
                // In bidding type 1 the price comes from eventData under "eCpm". A missing key
                // skips setBidECPM, and a null eventData throws, which the catch reports as a play
                // error.
                if (getBiddingType() == 1) {
                    Object eCpmObject = eventData.get("eCpm");
                    if (eCpmObject != null) {
                        rewardAd.setBidECPM(WMBidUtil.parseInt(eCpmObject));
                    }
                }
                this.rewardAd.showAd();
            } else {
                // The message asks the caller to show the ad only after a successful load.
                callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "成功加载广告后再进行广告展示!"));
            }
            // Reset after every show attempt, ready or not, so the next close callback is reported
            // again.
            closeNotified = false;
        } catch (Throwable e) {
            SigmobLog.e("oppo show ", e);
            callVideoAdPlayError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }
    }
}
