/*
 * Starts a camera scan of QR or bar codes with the zxing CaptureActivity and passes the decoded
 * text to script through JsbBridgeCallback, under the event name given to handler. One shared
 * instance holds the pending request. If the camera permission is missing, handler saves its
 * arguments and asks for it, and onRequestPermissionsResult replays handler once every result is
 * granted. The host activity must forward its onActivityResult and onRequestPermissionsResult
 * calls here, or no result or replay happens.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson2.JSONObject;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.ArrayList;
import java.util.List;

public class ScanCodeUtil {

    /**
     * These three are saved only on the permission path, so the grant callback can rerun handler
     * with the same arguments.
     */
    private Activity context;
    private String event;
    private JSONObject data;

    private ScanCodeUtil() {

    }

    public static ScanCodeUtil getInstance() {
        return InstanceHolder.mInstance;
    }

    public void handler(Activity context, String event, JSONObject data) {
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
        };
        if (hasPermission(context, permissions)) {
            // the scan result is reported back under this event
            this.event = event;
            Intent intent = new Intent(context, CaptureActivity.class);
            ZxingConfig config = new ZxingConfig();
            // Each option is read from the script's JSON, and a missing key falls back to true, so
            // {"beep":false} turns off the beep but keeps every other option on.
            config.setPlayBeep(data.getBooleanValue("beep", true));//是否播放扫描声音 默认为true
            config.setShake(data.getBooleanValue("shake", true));//是否震动  默认为true
            config.setDecodeBarCode(data.getBooleanValue("bar", true));//是否扫描条形码 默认为true
            config.setFullScreenScan(data.getBooleanValue("full", true));//是否全屏扫描  默认为true  设为false则只会在扫描框中扫描
            config.setShowAlbum(data.getBooleanValue("album", true));//是否显示相册
            config.setShowbottomLayout(data.getBooleanValue("bottom", true));//是否显示底部布局
            intent.putExtra("zxingConfig", config);
            // Request code 153 is the one onActivityResult matches, and the scanned text arrives
            // there.
            context.startActivityForResult(intent, 153);
        } else {
            this.context = context;
            this.event = event;
            this.data = data;
            ActivityCompat.requestPermissions(context, permissions, 136);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or any other request code sends nothing to script.
        if (requestCode == 153 && resultCode == Activity.RESULT_OK && data != null) {
            JsbBridgeCallback.getInstance().sendToScript(event, data.getStringExtra("codedContent"));
        }

    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == 136) {
            List<Integer> list = new ArrayList<>();
            // An empty grantResults array leaves the list empty, so handler runs again, checks the
            // permission and asks again if it is still missing.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    list.add(grantResult);
                }
            }
            // A denial ends silently, with no message to script.
            if (list.isEmpty()) {
                handler(context, event, data);
            }
        }
    }

    private boolean hasPermission(Context activity, String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) list.add(permission);
        }
        return list.isEmpty();
    }

    /**
     * The holder class creates the single instance the first time getInstance reads it, through
     * Java class initialization.
     */
    private static final class InstanceHolder {
        private static final ScanCodeUtil mInstance = new ScanCodeUtil();
    }
}
