// Stand-in for TapTap's ad SDK: the entry point that makes TapAdNative loaders, plus the settings a
// run gives the stand-in's ads per space id (bid price, download app).
package com.tapsdk.tapad;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TapAdManager {

    private static final TapAdManager INSTANCE = new TapAdManager();

    private final Map<Integer, Object[]> bidPrices = new HashMap<>();
    private final Map<Integer, ComplianceInfo> downloadApps = new HashMap<>();

    public static TapAdManager get() {
        return INSTANCE;
    }

    public TapAdNative createAdNative(Context context) {
        return new TapAdNative(context, this);
    }

    /**
     * The "bid_price" the ads of a space carry in their media extra info. A feed load answers one
     * ad per price given, in order (a null price gives an ad with no extra info); reward video and
     * splash ads take the first. With no prices set a load answers one ad with no extra info.
     */
    public void setBidPrices(int spaceId, Object... prices) {
        bidPrices.put(spaceId, prices);
    }

    /**
     * Makes the ads of a space app-download ads for the given app; null makes them plain ads again.
     */
    public void setDownloadApp(int spaceId, ComplianceInfo app) {
        downloadApps.put(spaceId, app);
    }

    Object[] bidPrices(int spaceId) {
        Object[] prices = bidPrices.get(spaceId);
        return prices != null && prices.length > 0 ? prices : new Object[]{null};
    }

    ComplianceInfo downloadApp(int spaceId) {
        return downloadApps.get(spaceId);
    }
}
