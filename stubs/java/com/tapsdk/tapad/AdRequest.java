// Stand-in for TapTap's ad SDK: the ad request and its builder. Only the space id picks the ads
// here; the extra data, user id and size would go to the ad server.
package com.tapsdk.tapad;

public class AdRequest {

    final int spaceId;

    private AdRequest(int spaceId) {
        this.spaceId = spaceId;
    }

    public static class Builder {
        private int spaceId;

        public Builder withSpaceId(int spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public Builder withExtra1(String extra1) {
            return this;
        }

        public Builder withUserId(String userId) {
            return this;
        }

        public Builder withExpressViewAcceptedSize(int width, int height) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(spaceId);
        }
    }
}
