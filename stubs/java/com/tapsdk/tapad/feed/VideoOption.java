// Stand-in for TapTap's ad SDK: video options of an express feed ad.
package com.tapsdk.tapad.feed;

public class VideoOption {

    public enum AutoPlayPolicy {
        WIFI, ALWAYS
    }

    private final AutoPlayPolicy autoPlayPolicy;

    private VideoOption(AutoPlayPolicy autoPlayPolicy) {
        this.autoPlayPolicy = autoPlayPolicy;
    }

    public static class Builder {
        private AutoPlayPolicy autoPlayPolicy = AutoPlayPolicy.ALWAYS;

        public Builder autoPlayPolicy(AutoPlayPolicy autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(autoPlayPolicy);
        }
    }
}
