// Stand-in for TapTap's ad SDK: render options of an express feed ad (view size in pixels or
// ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT; the video options have no video to act on).
package com.tapsdk.tapad.feed;

public class FeedOption {

    private final int expressWidth;
    private final int expressHeight;

    private FeedOption(Builder builder) {
        expressWidth = builder.expressWidth;
        expressHeight = builder.expressHeight;
    }

    public int getExpressWidth() {
        return expressWidth;
    }

    public int getExpressHeight() {
        return expressHeight;
    }

    public static class Builder {
        private int expressWidth;
        private int expressHeight;

        public Builder expressWidth(int expressWidth) {
            this.expressWidth = expressWidth;
            return this;
        }

        public Builder expressHeight(int expressHeight) {
            this.expressHeight = expressHeight;
            return this;
        }

        public Builder videoOption(VideoOption videoOption) {
            return this;
        }

        public FeedOption build() {
            return new FeedOption(this);
        }
    }
}
