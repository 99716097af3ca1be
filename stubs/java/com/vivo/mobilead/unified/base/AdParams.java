// Stand-in for the vivo ad SDK's unified ad request parameters.
package com.vivo.mobilead.unified.base;

public class AdParams {
    private final String positionId;
    private final int videoPolicy;
    private final int nativeExpressWidth;
    private final int nativeExpressHeight;

    private AdParams(Builder builder) {
        positionId = builder.positionId;
        videoPolicy = builder.videoPolicy;
        nativeExpressWidth = builder.nativeExpressWidth;
        nativeExpressHeight = builder.nativeExpressHeight;
    }

    public String getPositionId() {
        return positionId;
    }

    /**
     * The policy last set on the builder, 0 when none was set.
     */
    public int getVideoPolicy() {
        return videoPolicy;
    }

    /**
     * Width in dp, 0 when none was set.
     */
    public int getNativeExpressWidth() {
        return nativeExpressWidth;
    }

    /**
     * Height in dp, 0 when none was set.
     */
    public int getNativeExpressHeight() {
        return nativeExpressHeight;
    }

    public static class Builder {
        private final String positionId;
        private int videoPolicy;
        private int nativeExpressWidth;
        private int nativeExpressHeight;

        public Builder(String positionId) {
            this.positionId = positionId;
        }

        public Builder setVideoPolicy(int videoPolicy) {
            this.videoPolicy = videoPolicy;
            return this;
        }

        public Builder setNativeExpressWidth(int width) {
            this.nativeExpressWidth = width;
            return this;
        }

        public Builder setNativeExpressHegiht(int height) {
            this.nativeExpressHeight = height;
            return this;
        }

        public AdParams build() {
            return new AdParams(this);
        }
    }
}
