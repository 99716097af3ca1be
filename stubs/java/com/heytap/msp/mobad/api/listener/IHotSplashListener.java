// Stand-in for the HeyTap mobile ad SDK: splash ad listener.
package com.heytap.msp.mobad.api.listener;

public interface IHotSplashListener {
    void onAdReady();

    void onAdFailed(int code, String msg);

    void onAdShow(String ecpm);

    void onAdClick();

    void onAdDismissed();
}
