// Stand-in for the ad-mediation host: the base of a network's init proxy.
package com.velrilio.sdk.custom;

import android.content.Context;

import java.util.Map;

public abstract class WMCustomAdapterProxy {

    private WMCustomEventListener eventListener;

    public void setEventListener(WMCustomEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public abstract int baseOnToBidCustomAdapterVersion();

    public abstract int getAdapterSdkVersion();

    public abstract String getNetworkSdkVersion();

    public abstract void notifyPrivacyStatusChange();

    public abstract void initializeADN(Context context, Map<String, Object> serverParams);

    /** Hands the network's init settings (before they are built) to the host part, which may change them. */
    public void callInitBefore(Object initSettings) {
        emit("initBefore", initSettings);
    }

    public void callInitSuccess() {
        emit("initSuccess");
    }

    public void callInitFail(int code, String message) {
        emit("initFail", code, message);
    }

    private void emit(String event, Object... args) {
        if (eventListener != null) {
            eventListener.onEvent(event, args);
        }
    }
}
