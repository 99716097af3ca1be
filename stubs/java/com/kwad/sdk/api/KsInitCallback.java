// Stand-in for the ad SDK's init/start callback (com.kwad.sdk.api.KsInitCallback).
package com.kwad.sdk.api;

public interface KsInitCallback {
    void onSuccess();

    void onFail(int code, String msg);
}
