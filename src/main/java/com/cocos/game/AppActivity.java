/*
 * Connects the game activity to the script bridge and to the scan helper. onCreate gives the
 * bridge callback this activity before registering the callback, so handlers have an activity from
 * the first event on. Scan activity results and permission answers are passed to ScanCodeUtil
 * after the framework has handled them.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridge;

/**
 * The game activity: joins the script bridge to the handlers and hands scan results and
 * permission answers to ScanCodeUtil.
 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes before setCallback, so a script event that arrives right after registration
        // already finds this activity.
        JsbBridgeCallback.getInstance().setActivity(this);
        JsbBridge.setCallback(JsbBridgeCallback.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScanCodeUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are passed on, so the scan helper matches the
        // answer by request code.
        ScanCodeUtil.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }
}
