/*
 * Declares the helper that TpNativeAdapter drives for one TapTap feed placement. The entry adapter
 * calls loadAd, answers its own isReady from hasAds, forwards pause, resume and destroy, and hands
 * bidding results to sendWinLossNotification. Load results come back through AdLoadListener.
 */
package com.velrilio.taptap;

import android.app.Activity;
import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;
import java.util.Map;

/**
 * What the native entry adapter needs from a TapTap feed loader: self-render (TapNativeAdapter) or
 * express for a bidding placement (TapBidNativeAdapter).
 */
public abstract class TapNativeAdapterBase {

    /**
     * Told once per load: the ads with the first bid price found among them (may be null), or the
     * error.
     */
    public interface AdLoadListener {

        void onNativeAdLoadSuccess(List<WMNativeAdData> ads, Object bidPrice);

        void onNativeAdFailToLoad(WMAdapterError error);
    }

    public abstract void loadAd(Context context, String placementId, Map<String, Object> localExtra,
                                Map<String, Object> serverExtra);

    public abstract List<WMNativeAdData> getAds();

    public abstract boolean hasAds();

    public abstract void pause(Activity activity);

    public abstract void resume(Activity activity);

    public abstract void destroy();

    /**
     * TpNativeAdapter fills ext with expect_cost_price on a win, or with win_price, lose_reason
     * and adn_id on a loss.
     */
    public abstract void sendWinLossNotification(boolean isWin, Map<String, Object> ext);
}
