// Stand-in for the ad-mediation host: the one listener through which the host part receives every adapter event.
package com.velrilio.sdk.custom;

public interface WMCustomEventListener {

    /**
     * @param event the name of the call... method without "call", first letter lower case (for
     *              example callLoadBiddingSuccess gives "loadBiddingSuccess")
     * @param args  that method's arguments, in order
     */
    void onEvent(String event, Object... args);
}
