// Stand-in for the ad-mediation host: the global ad config that carries the app's privacy controller.
package com.velrilio.sdk;

public class WMAdConfig {

    private WMCustomController customController;

    public WMCustomController getCustomController() {
        return customController;
    }

    public void setCustomController(WMCustomController customController) {
        this.customController = customController;
    }
}
