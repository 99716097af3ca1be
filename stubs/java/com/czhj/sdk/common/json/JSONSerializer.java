// Stand-in for the ad-mediation host's common kit: JSON writing, handed on to org.json.
package com.czhj.sdk.common.json;

import org.json.JSONObject;

import java.util.Map;

public final class JSONSerializer {

    private JSONSerializer() {
    }

    public static String Serialize(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }
}
