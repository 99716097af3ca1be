/*
 * Loads and shows a splash ad through the SDK's HotSplashAd and maps its callbacks to the WindMill
 * splash callbacks. loadAd creates the HotSplashAd with a listener and params; no separate load
 * call is made here. onAdReady sets the ready flag and reports success. showAd needs that flag and
 * shows the ad with FLAG_FULLSCREEN applied to the activity window, and then clears ready so each
 * load is shown at most once.
 */
package com.velrilio.oppo;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.czhj.sdk.logger.SigmobLog;
import com.heytap.msp.mobad.api.ad.HotSplashAd;
import com.heytap.msp.mobad.api.listener.IHotSplashListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;

import java.util.Map;

public class OpSplashAdAdapter extends WMCustomSplashAdapter {

    private HotSplashAd splashAd;
    /**
     * True only between onAdReady and the next show attempt, load or destroyAd. isReady also
     * requires splashAd.
     */
    private boolean ready = false;

    @Override
    public void destroyAd() {

        if (this.splashAd != null) {
            this.splashAd.destroyAd();
            this.splashAd = null;

        }
        ready = false;
    }

    @Override
    public boolean isReady() {
        return this.ready && this.splashAd != null;
    }

    @Override
    public void loadAd(Activity activity, ViewGroup adContainer, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            ready = false;
            if (activity == null) {
                callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "activity is null"));
                return;
            }

            final String placementId = (String) serverExtras.get("placementId");
            SigmobLog.i(getClass().getSimpleName() + " loadAd " + placementId);
            SplashAdParams params = new SplashAdParams.Builder()
                    .setFetchTimeout(5000) //拉取广告的超时时长
                    .setShowPreLoadPage(false)
                    .build();

            splashAd = new HotSplashAd(activity, placementId, new IHotSplashListener() {

                @Override
                public void onAdShow(final String ecpm) {
                    SigmobLog.i(OpSplashAdAdapter.this.getClass().getSimpleName() + " onAdShow:" + ecpm);
                    // The eCPM passed at show time is only logged.
                    callSplashAdShow();
                }

                @Override
                public void onAdDismissed() {
                    SigmobLog.i(OpSplashAdAdapter.this.getClass().getSimpleName() + " onAdDismissed");
                    callSplashAdClosed();
                }

                @Override
                public void onAdFailed(final int code, final String msg) {
                    SigmobLog.i(OpSplashAdAdapter.this.getClass().getName() + " onAdFailedToLoad:" + code + ":" + msg);
                    callLoadFail(new WMAdapterError(code, msg));
                }

                @Override
                public void onAdClick() {
                    SigmobLog.i(OpSplashAdAdapter.this.getClass().getSimpleName() + " onAdClick");
                    callSplashAdClick();
                }

                @Override
                public void onAdReady() {
                    SigmobLog.i(OpSplashAdAdapter.this.getClass().getSimpleName() + " onAdReady");
                    if (getBiddingType() == 1) {
                        // splashAd is null-checked because destroyAd may have cleared it. A null
                        // ad or a non-positive eCPM gives "0", while 80 gives "80".
                        String ecpm = splashAd != null && splashAd.getECPM() > 0 ? String.valueOf(splashAd.getECPM()) : "0";
                        callLoadBiddingSuccess(new BidPrice(ecpm));
                    }
                    // Set before callLoadSuccess so isReady is already true when the framework is
                    // told.
                    ready = true;
                    callLoadSuccess();
                }

            }, params);
        } catch (Exception e) {
            callLoadFail(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), e.getMessage()));
        }
    }

    /**
     * Records whether showAd itself added FLAG_FULLSCREEN, so only a flag that this class added is
     * cleared afterwards.
     */
    private boolean windowFlagAdded = false;

    @Override
    public void showAd(final Activity activity, ViewGroup adContainer, Map<String, Object> eventData) {

        try {
            SigmobLog.i(getClass().getSimpleName() + " presentVideoAd");

            // If any of the three conditions fails, the show fails and ready is dropped, so a
            // second attempt needs a new load.
            if (activity == null || splashAd == null || !ready) {
                callSplashAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), "mSplashAd is null"));
                ready = false;
                return;
            }

            // The bit test asks whether FLAG_FULLSCREEN is already set. A window without it gets
            // the flag added and windowFlagAdded set, while a window that was already fullscreen
            // is left untouched and keeps the flag after the show.
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                windowFlagAdded = true;

                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            splashAd.showAd(activity);

            // Clearing the flag right after showAd returns puts the window back to its state
            // before this call.
            if (windowFlagAdded) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                windowFlagAdded = false;
            }

            ready = false;
        } catch (Exception e) {
            callSplashAdShowError(new WMAdapterError(WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode(), e.getMessage()));
        }

    }
}
