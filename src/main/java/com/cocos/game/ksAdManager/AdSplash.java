/*
 * A single full-screen ad kind. Its loading, keeping and showing all come from FullScreenAds.
 */
package com.cocos.game.ksAdManager;

/**
 * Splash ads, shown by the SDK over the whole screen.
 */
public class AdSplash extends FullScreenAds {
    private static AdSplash instance;

    private AdSplash() {
        super("splash");
    }

    public static AdSplash getInstance() {
        if (instance == null) {
            instance = new AdSplash();
        }
        return instance;
    }
}
