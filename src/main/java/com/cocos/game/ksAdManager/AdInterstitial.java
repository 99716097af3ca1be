/*
 * A single full-screen ad kind. Its load, keep and show steps all come from FullScreenAds, and its
 * kind name appears only in load error logs.
 */
package com.cocos.game.ksAdManager;

/**
 * Interstitial ads, shown by the SDK over the whole screen.
 */
public class AdInterstitial extends FullScreenAds {
    private static AdInterstitial instance;

    private AdInterstitial() {
        super("interstitial");
    }

    public static AdInterstitial getInstance() {
        if (instance == null) {
            instance = new AdInterstitial();
        }
        return instance;
    }
}
