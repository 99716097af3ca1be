// Stand-in for TapTap's ad SDK: the ad request and its builder (space id, extra data, user id, size).
package com.tapsdk.tapad;

public class AdRequest {

    final int spaceId;
    final String extra1;
    final String userId;
    final int expressViewWidth;
    final int expressViewHeight;

    private AdRequest(Builder builder) {
        spaceId = builder.spaceId;
        extra1 = builder.extra1;
        userId = builder.userId;
        expressViewWidth = builder.expressViewWidth;
        expressViewHeight = builder.expressViewHeight;
    }

    public static class Builder {
        private int spaceId;
        private String extra1;
        private String userId;
        private int expressViewWidth;
        private int expressViewHeight;

        public Builder withSpaceId(int spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withExtra1(String extra1) {
            this.extra1 = extra1;
            return this;
        }

        public Builder withUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder withExpressViewAcceptedSize(int width, int height) {
            this.expressViewWidth = width;
            this.expressViewHeight = height;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
