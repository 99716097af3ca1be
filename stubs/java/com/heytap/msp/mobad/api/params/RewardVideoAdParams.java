// Stand-in for the HeyTap mobile ad SDK: reward video load parameters.
package com.heytap.msp.mobad.api.params;

/** The stand-in answers every load at once, so no fetch timeout is kept. */
public final class RewardVideoAdParams {

    public static final class Builder {

        public Builder setFetchTimeout(long fetchTimeout) {
            return this;
        }

        public RewardVideoAdParams build() {
            return new RewardVideoAdParams();
        }
    }
}
