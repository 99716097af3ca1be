// Stand-in for the HeyTap mobile ad SDK: a native ad's image file.
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
