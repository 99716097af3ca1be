// Stand-in for the HeyTap mobile ad SDK: a template native ad.
package com.heytap.msp.mobad.api.params;

import android.view.View;

public interface INativeTempletAdView {
    View getAdView();

    void render();

    void destroy();

    int getECPM();

    void setBidECPM(int bidECPM);

    void notifyRankWin(int winPrice);

    void notifyRankLoss(int reason, String winBidder, int winPrice);
}
