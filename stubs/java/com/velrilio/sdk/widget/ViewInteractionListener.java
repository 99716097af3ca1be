// Stand-in for the ad-mediation host: events of an ad drawn by SplashViewManager.
package com.velrilio.sdk.widget;

import com.velrilio.sdk.base.WMAdapterError;

public interface ViewInteractionListener {

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdShowError(WMAdapterError error);
}
