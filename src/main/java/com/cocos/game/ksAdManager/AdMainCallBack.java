/*
 * Reports go out only through onLoadSuccess and onLoadError, which drop them when no load handler
 * is set. Each Handler call replaces the handler of its type. The init handler is only stored
 * here, in a field other classes in this package can read.
 */
package com.cocos.game.ksAdManager;

/**
 * Carries the answers of the ad SDK init (SDKInitCallBack) and of one ad's load
 * (AdLoadStatusCallBack). An ad class returns it from LoadAd and reports on it later, once the
 * SDK has answered, so the handler set after LoadAd returns gets every report.
 */
public class AdMainCallBack {

    /**
     * LOAD marks the arrival of the ad data. RENDER marks an ad that is ready to show, and for
     * rewarded video it also carries the earned reward.
     */
    public enum LoadStatusType {
        LOAD,
        RENDER,
    }

    public interface SDKInitCallBack {
        void onSuccess();

        void onError(int errorCode, String msg);
    }

    public interface AdLoadStatusCallBack {
        void onSuccess(LoadStatusType loadStatusType, Object information);

        void onError(LoadStatusType loadStatusType, Object information, int errorCode, String msg);
    }

    SDKInitCallBack sdkInitCallBack;

    private AdLoadStatusCallBack adLoadStatusCallBack;

    public void Handler(SDKInitCallBack sdkInitCallBack) {
        this.sdkInitCallBack = sdkInitCallBack;
    }

    /**
     * A second call replaces the earlier handler, so only the latest one receives reports.
     */
    public void Handler(AdLoadStatusCallBack adLoadStatusCallBack) {
        this.adLoadStatusCallBack = adLoadStatusCallBack;
    }

    void onLoadSuccess(LoadStatusType loadStatusType, Object information) {
        // A report sent while no handler is set is lost, not held for later.
        if (adLoadStatusCallBack != null) {
            adLoadStatusCallBack.onSuccess(loadStatusType, information);
        }
    }

    void onLoadError(LoadStatusType loadStatusType, Object information, int errorCode, String msg) {
        if (adLoadStatusCallBack != null) {
            adLoadStatusCallBack.onError(loadStatusType, information, errorCode, msg);
        }
    }
}
