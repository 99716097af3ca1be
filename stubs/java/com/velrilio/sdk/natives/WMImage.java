// Stand-in for the ad-mediation host: one image of a native ad.
package com.velrilio.sdk.natives;

public interface WMImage {

    int getWidth();

    int getHeight();

    boolean isValid();

    String getImageUrl();
}
