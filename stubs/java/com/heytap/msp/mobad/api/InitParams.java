// Stand-in for the HeyTap mobile ad SDK: init parameters.
package com.heytap.msp.mobad.api;

/** Keeps only the privacy controller; the stand-in has no debug output and no OUID to use. */
public final class InitParams {

    private final MobCustomController mobCustomController;

    private InitParams(Builder builder) {
        mobCustomController = builder.mobCustomController;
    }

    public MobCustomController getMobCustomController() {
        return mobCustomController;
    }

    public static final class Builder {
        private MobCustomController mobCustomController;

        public Builder setDebug(boolean debug) {
            return this;
        }

        public Builder setAppOUIDStatus(boolean appOUIDStatus) {
            return this;
        }

        public Builder setMobCustomController(MobCustomController mobCustomController) {
            this.mobCustomController = mobCustomController;
            return this;
        }

        public InitParams build() {
            return new InitParams(this);
        }
    }
}
