// Stand-in for the ad-mediation host: the host's global ad settings, set by the host part.
package com.velrilio.sdk;

public final class WindMillAd {

    private static final WindMillAd INSTANCE = new WindMillAd();

    private WMAdConfig adConfig;
    private boolean personalizedAdvertisingOn = true;

    private WindMillAd() {
    }

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public WMAdConfig getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(WMAdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    public void setPersonalizedAdvertisingOn(boolean personalizedAdvertisingOn) {
        this.personalizedAdvertisingOn = personalizedAdvertisingOn;
    }
}
