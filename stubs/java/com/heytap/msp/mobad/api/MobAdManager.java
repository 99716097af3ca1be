// Stand-in for the HeyTap mobile ad SDK: the SDK's entry point (init and version).
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.mobad.api.listener.IInitListener;

public final class MobAdManager {

    /** Failure message of an init without an app id. */
    private static final String MSG_NO_APP_ID = "appId is empty";

    private static final MobAdManager INSTANCE = new MobAdManager();

    private String appId;
    private InitParams initParams;

    private MobAdManager() {
    }

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * A fixed text here, where the SDK gives the version name of its own build.
     */
    public String getSdkVerName() {
        return "stand-in";
    }

    /** Answers on the main looper: onSuccess for a non-empty app id, else onFailed. */
    public void init(Context context, final String appId, InitParams params, final IInitListener listener) {
        StandInAd.requireContext(context);
        this.initParams = params;
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId)) {
                    if (listener != null) {
                        listener.onFailed(MSG_NO_APP_ID);
                    }
                    return;
                }
                MobAdManager.this.appId = appId;
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    /** The app id of the last successful init; null before one. */
    public String getAppId() {
        return appId;
    }

    /** The params of the last init; null before one. */
    public InitParams getInitParams() {
        return initParams;
    }
}
