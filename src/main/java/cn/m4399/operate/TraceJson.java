/*
 * Collects trace fields through chained put calls. build then adds the time, device, app and
 * library fields and returns the same JSON object.
 */
package cn.m4399.operate;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A trace record as JSON: its type, the time, the device and app it comes from, and the fields
 * put on it.
 */
class TraceJson {

    private final JSONObject json = new JSONObject();

    TraceJson type(String type) {
        return put("type", type);
    }

    TraceJson put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.warn("Trace field %s dropped: %s", key, e.getMessage());
        }
        return this;
    }

    JSONObject build() {
        // Added at build time, so these overwrite any field of the same name put earlier, and a
        // second build refreshes them.
        put("time", System.currentTimeMillis());
        put("device_model", Build.MODEL);
        put("os_version", Build.VERSION.RELEASE);
        put("app_pkg_name", Env.appContext().getPackageName());
        put("app_version", AppUtils.versionName());
        put("game_key", Env.appInfo().gameKey);
        put("sdk_version", Env.appInfo().sdkVersion);
        // The object itself is returned, so later puts change it too.
        return json;
    }
}
