// Stand-in for TapTap's ad SDK: video options of an express feed ad (the placeholder has no video).
package com.tapsdk.tapad.feed;

public class VideoOption {

    public enum AutoPlayPolicy {
        WIFI, ALWAYS
    }

    public static class Builder {

        public Builder autoPlayPolicy(AutoPlayPolicy autoPlayPolicy) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
