// Stand-in for the HeyTap mobile ad SDK: init result listener.
package com.heytap.msp.mobad.api.listener;

public interface IInitListener {
    void onSuccess();

    void onFailed(String msg);
}
