// Stand-in for the HeyTap mobile ad SDK: the privacy controller the app overrides.
package com.heytap.msp.mobad.api;

/**
 * What the SDK may use. The defaults allow each use and give no device values; the app overrides
 * what it decides itself.
 */
public abstract class MobCustomController {

    public boolean alist() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public String getDevImei() {
        return null;
    }

    public String getMacAddress() {
        return null;
    }

    public LocationProvider getLocation() {
        return null;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public String getAndroidId() {
        return null;
    }

    public interface LocationProvider {
        double getLatitude();

        double getLongitude();
    }
}
