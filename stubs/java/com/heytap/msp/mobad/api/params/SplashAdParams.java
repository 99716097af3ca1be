// Stand-in for the HeyTap mobile ad SDK: splash load parameters.
package com.heytap.msp.mobad.api.params;

/** The stand-in answers every load at once and has no preload page, so nothing is kept. */
public final class SplashAdParams {

    public static final class Builder {

        public Builder setFetchTimeout(long fetchTimeout) {
            return this;
        }

        public Builder setShowPreLoadPage(boolean showPreLoadPage) {
            return this;
        }

        public SplashAdParams build() {
            return new SplashAdParams();
        }
    }
}
