// Stand-in for the HeyTap mobile ad SDK: a native ad's app compliance info.
package com.heytap.msp.mobad.api.params;

public interface INativeAdvanceComplianceInfo {
    String getAppVersion();

    String getDeveloperName();
}
