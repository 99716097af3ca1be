/*
 * Sends each script event to its handler by name. The JSON text is parsed into an object first.
 * The scan event goes to ScanCodeUtil and every other event goes to AdMain, and both get the
 * activity that AppActivity stored. sendToScript is how either handler answers the script.
 */
package com.cocos.game;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSONObject;
import com.cocos.game.ksAdManager.AdMain;
import com.cocos.lib.JsbBridge;

/**
 * Joins the engine's script bridge: each script event (name + JSON text) goes to its handler, and
 * handlers answer the script through sendToScript.
 */
public class JsbBridgeCallback implements JsbBridge.ICallback {

    /**
     * The script event that starts a QR scan; the result comes back under the same name.
     */
    public static final String EVENT_SCAN = "scanCode";

    /**
     * Made on the first getInstance call and then shared by AppActivity and every handler that
     * answers the script.
     */
    private static JsbBridgeCallback instance;

    /**
     * Set by AppActivity.onCreate and passed unchanged to every handler. It is null until then.
     */
    private Activity activity;

    private JsbBridgeCallback() {

    }

    public static JsbBridgeCallback getInstance() {
        if (instance == null) {
            instance = new JsbBridgeCallback();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void sendToScript(String event, String data) {
        JsbBridge.sendToScript(event, data);
    }

    @Override
    public void onScript(String event, String json) {
        JSONObject data = JSONObject.parseObject(json);
        // When parsing gives null, an empty object takes its place, so the handlers never receive
        // null data.
        if (data == null) {
            data = new JSONObject();
        }
        if (TextUtils.equals(event, EVENT_SCAN)) {
            ScanCodeUtil.getInstance().handler(activity, event, data);
            return;
        }
        // Every other event goes to the ads; AdMain ignores the ones it does not know.
        AdMain.getInstance().handlerAd(activity, event, data);
    }
}
