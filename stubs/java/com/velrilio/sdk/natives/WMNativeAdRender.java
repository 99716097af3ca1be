// Stand-in for the ad-mediation host: the app's renderer of a self-render native ad (the host part implements it).
package com.velrilio.sdk.natives;

import android.content.Context;
import android.view.View;

public interface WMNativeAdRender<T extends WMNativeAdData> {

    /** Builds the ad's view for the ad's pattern type (WMNativeAdData.getAdPatternType). */
    View createView(Context context, int adPatternType);

    /** Fills the view from the ad and binds it (bindImageViews, bindMediaView, bindViewForInteraction). */
    void renderAdView(View view, T adData);
}
