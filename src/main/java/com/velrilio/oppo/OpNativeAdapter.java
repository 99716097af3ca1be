/*
 * Connects the mediation framework's custom native calls to one native ad helper. loadAd chooses
 * the helper and starts it with the local extras. The helper's listener passes load results,
 * render failures, exposures and clicks on to the framework's matching reports, and logs each one.
 * isReady, destroyAd and notifyBiddingResult act on the helper in the field, so they depend on
 * loadAd having run. Any throwable during loadAd is reported as a load failure.
 */
package com.velrilio.oppo;

import android.app.Activity;

import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

/**
 * Native adapter for the HeyTap native ads. The server extra "renderType" picks the helper: 2 runs
 * TempletNativeAdapter (template ads), any other value or none runs AdvanceNativeAdapter
 * (self-render ads).
 */
public class OpNativeAdapter extends WMCustomNativeAdapter {

    /** Value of the "renderType" server extra that asks for template ads. */
    public static final int RENDER_TYPE_TEMPLATE = 2;

    /**
     * Set by each loadAd, replacing any earlier helper, and set to null by destroyAd. Null means
     * no ads are held.
     */
    private BaseNativeAdapter nativeAdapter;

    @Override
    public void loadAd(Activity activity, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // A missing key gives null. A value that is not a String throws ClassCastException,
            // which the catch below reports as a load failure.
            final String placementId = (String) serverExtras.get("placementId");
            int renderType = WMBidUtil.parseInt(serverExtras.get("renderType"));
            SigmobLog.i(getClass().getSimpleName() + " loadAd:" + placementId + ":" + renderType);

            // The listener is built before the helper because the helper receives it when
            // constructed. Each method logs the event and then calls the matching framework
            // report.
            BaseNativeAdapter.NativeAdLoadListener listener = new BaseNativeAdapter.NativeAdLoadListener() {

                @Override
                public void onNativeAdLoadSuccess(List<WMNativeAdData> list, int price) {
                    SigmobLog.i(OpNativeAdapter.this.getClass().getSimpleName() + " onNativeAdLoadSuccess:" + list.size() + ":" + price);
                    // In bidding mode the price is reported before load success. A value of 0 or
                    // below is reported as "0".
                    if (getBiddingType() == 1) {
                        // For example, price 350 is reported as "350", while 0 or -5 is reported
                        // as "0".
                        callLoadBiddingSuccess(new BidPrice(price > 0 ? String.valueOf(price) : "0"));
                    }
                    // This comes after the price, so in bidding mode the framework has the bid
                    // before the ads.
                    callLoadSuccess(list);
                }

                @Override
                public void onNativeAdFailToLoad(WMAdapterError error) {
                    SigmobLog.i(OpNativeAdapter.this.getClass().getSimpleName() + " onNativeAdFailToLoad:" + error);
                    callLoadFail(error);
                }

                @Override
                public void onRenderFail(WMNativeAdData nativeAdData, WMAdapterError error) {
                    SigmobLog.i(OpNativeAdapter.this.getClass().getSimpleName() + " onRenderFail:" + error);
                    // A render failure of one ad is reported as a show error for that ad, not as a
                    // load failure.
                    callNativeAdShowError(nativeAdData, error);
                }

                @Override
                public void onADExposure(WMNativeAdData nativeAdData) {
                    SigmobLog.i(OpNativeAdapter.this.getClass().getSimpleName() + " onADExposure");
                    // Exposure is what the framework counts as the ad being shown.
                    callNativeAdShow(nativeAdData);
                }

                @Override
                public void onADClicked(WMNativeAdData nativeAdData) {
                    SigmobLog.i(OpNativeAdapter.this.getClass().getSimpleName() + " onADClicked");
                    callNativeAdClick(nativeAdData);
                }
            };

            // A missing activity or placement id is reported by the helper as a load failure.
            if (renderType == RENDER_TYPE_TEMPLATE) {
                // Only the value 2 chooses the template helper. Any other parsed result, including
                // a missing extra, chooses the self-render helper.
                nativeAdapter = new TempletNativeAdapter(activity, this, listener);
            } else {
                nativeAdapter = new AdvanceNativeAdapter(activity, this, listener);
            }
            // The local extras carry the template size ("ad_key_width", "ad_key_height").
            nativeAdapter.loadAd(placementId, localExtras);
        } catch (Throwable e) {
            // Catching Throwable covers errors as well as exceptions, so nothing from the cast,
            // the parse or the helper start reaches the framework.
            SigmobLog.e("oppo load ", e);
            // When the throwable has no message, the error is sent with a null message.
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // True only while a helper exists and reports that it holds ads.
        return nativeAdapter != null && nativeAdapter.hasAd();
    }

    @Override
    public void destroyAd() {
        if (nativeAdapter != null) {
            // The helper is destroyed and then dropped, so isReady answers false afterwards.
            nativeAdapter.destroy();
            nativeAdapter = null;
        }
    }

    @Override
    public void notifyBiddingResult(final boolean isWinBidding, final String winBiddingPrice, final Map<String, Object> serverExtra) {
        SigmobLog.i(getClass().getSimpleName() + " notifyBiddingResult:" + isWinBidding + ":" + winBiddingPrice);
        try {
            // Results that arrive before loadAd or after destroyAd are ignored.
            if (nativeAdapter != null) {
                // Anything thrown while parsing or passing on the price is caught below and only
                // printed.
                nativeAdapter.notifyBidResult(isWinBidding, WMBidUtil.parseInt(winBiddingPrice));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
