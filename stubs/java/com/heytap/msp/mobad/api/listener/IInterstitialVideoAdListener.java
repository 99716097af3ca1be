// Stand-in for the HeyTap mobile ad SDK: interstitial video ad listener.
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialVideoAdListener {
    void onAdShow();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdReady();

    void onAdClick();

    void onAdClose();

    void onVideoPlayComplete();
}
