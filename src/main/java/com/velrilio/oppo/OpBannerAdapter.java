/*
 * Loads and shows a banner through the SDK's BannerAd and relays its events to the WindMill banner
 * callbacks. loadAd checks its inputs, creates a fresh BannerAd for the placement, attaches a
 * listener and starts the load. The listener turns the first onAdReady into a load success or
 * failure, adding a bid price first in bidding mode. notifyBiddingResult later tells the same
 * BannerAd whether it won or lost, and destroyAd releases it.
 */
package com.velrilio.oppo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.czhj.sdk.logger.SigmobLog;
import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.Map;

public class OpBannerAdapter extends WMCustomBannerAdapter {

    private BannerAd bannerAd;

    /**
     * Makes onAdReady report only once per load. It is cleared in loadAd and destroyAd, and set
     * after the first onAdReady whether that ended in success or failure. isReady does not read
     * it.
     */
    private boolean adReady;

    @Override
    public void destroyAd() {
        if (this.bannerAd != null) {
            this.bannerAd.destroyAd();
            this.bannerAd = null;
        }
        adReady = false;
    }

    @Override
    public View getBannerView() {
        if (bannerAd != null) {
            return bannerAd.getAdView();
        }

        return null;
    }

    @Override
    public boolean isReady() {
        // Checked live from the view, not from adReady.
        return bannerAd != null && bannerAd.getAdView() != null;
    }

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            final String placementId = (String) serverExtras.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId);
            // A null activity, or a missing or empty placementId, fails fast with
            // ERROR_AD_ADAPTER_LOAD. TextUtils.isEmpty also covers null.
            if (activity == null || TextUtils.isEmpty(placementId)) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "loadAd with activity is null or codeId is null"));
                return;
            }
            adReady = false;
            bannerAd = new BannerAd(activity, placementId);
            // The listener is attached before loadAd so that no callback from this load arrives
            // with no listener set.
            bannerAd.setAdListener(new IBannerAdListener() {

                @Override
                public void onAdShow() {
                    SigmobLog.i(OpBannerAdapter.this.getClass().getSimpleName() + " onAdShow()");
                    callBannerAdShow();
                }

                @Override
                public void onAdFailed(final String msg) {
                }

                @Override
                public void onAdFailed(int code, String msg) {
                    SigmobLog.i(OpBannerAdapter.this.getClass().getSimpleName() + " onAdFailed()");
                    // Forwards the SDK's own code and message instead of ERROR_AD_ADAPTER_LOAD.
                    callLoadFail(new WMAdapterError(code, msg));
                }

                @Override
                public void onAdReady() {
                    SigmobLog.i(OpBannerAdapter.this.getClass().getSimpleName() + " onAdReady:" + (bannerAd != null && bannerAd.getAdView() != null));
                    if (!adReady) {
                        if (bannerAd != null && bannerAd.getAdView() != null) {
                            // In bidding type 1 the eCPM is reported before callLoadSuccess. A
                            // value above zero is sent as its decimal string, so 150 becomes
                            // "150", while 0 or a negative value becomes "0". setBidECPM is given
                            // the raw eCPM either way.
                            if (getBiddingType() == 1) {
                                String ecpm = bannerAd.getECPM() > 0 ? String.valueOf(bannerAd.getECPM()) : "0";
                                bannerAd.setBidECPM(bannerAd.getECPM());
                                callLoadBiddingSuccess(new BidPrice(ecpm));
                            }
                            callLoadSuccess();
                        } else {
                            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "mBannerAd.getAdView() is null"));
                        }
                        adReady = true;
                    }
                }

                @Override
                public void onAdClick() {
                    SigmobLog.i(OpBannerAdapter.this.getClass().getSimpleName() + " onAdClick()");
                    callBannerAdClick();
                }

                @Override
                public void onAdClose() {
                    SigmobLog.i(OpBannerAdapter.this.getClass().getSimpleName() + " onAdClose()");
                    callBannerAdClosed();
                }
            });
            bannerAd.loadAd();
        } catch (Throwable e) {
            SigmobLog.e("oppo load ", e);
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(final boolean isWinBidding, final String winBiddingPrice, final Map<String, Object> serverExtra) {

        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + isWinBidding + ":" + winBiddingPrice);
        try {
            // Does nothing when no BannerAd exists, such as after destroyAd. The price is parsed
            // to int by WMBidUtil.parseInt, and any exception from parsing or from the SDK call is
            // printed and swallowed.
            if (bannerAd != null) {
                if (isWinBidding) {
                    bannerAd.notifyRankWin(WMBidUtil.parseInt(winBiddingPrice));
                } else {
                    bannerAd.notifyRankLoss(1, "other", WMBidUtil.parseInt(winBiddingPrice));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
