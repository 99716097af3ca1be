// Stand-in for the ad SDK's init settings (com.kwad.sdk.api.SdkConfig).
package com.kwad.sdk.api;

public class SdkConfig {

    private final String appId;
    private final KsInitCallback initCallback;
    private final KsInitCallback startCallback;

    private SdkConfig(Builder builder) {
        appId = builder.appId;
        initCallback = builder.initCallback;
        startCallback = builder.startCallback;
    }

    public String getAppId() {
        return appId;
    }

    public KsInitCallback getInitCallback() {
        return initCallback;
    }

    public KsInitCallback getStartCallback() {
        return startCallback;
    }

    public static class Builder {
        private String appId;
        private KsInitCallback initCallback;
        private KsInitCallback startCallback;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setInitCallback(KsInitCallback callback) {
            this.initCallback = callback;
            return this;
        }

        public Builder setStartCallback(KsInitCallback callback) {
            this.startCallback = callback;
            return this;
        }

        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
