// Stand-in for the ad-mediation host: what the host tells the app about an ad (network id, eCPM).
package com.velrilio.sdk.models;

public class AdInfo {

    private final int networkId;
    private final String eCPM;

    public AdInfo(int networkId, String eCPM) {
        this.networkId = networkId;
        this.eCPM = eCPM;
    }

    public int getNetworkId() {
        return networkId;
    }

    public String getECPM() {
        return eCPM;
    }

    @Override
    public String toString() {
        return "AdInfo(networkId=" + networkId + ", eCPM=" + eCPM + ")";
    }
}
