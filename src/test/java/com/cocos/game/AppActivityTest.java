/*
 * Robolectric tests that drive AppActivity through JsbBridge the same way script code does. send
 * passes an event to native code and then drains the main looper, and the listener set in setUp
 * records every native-to-script message in replies. The scan flow may first request the camera
 * permission, which answerPermission answers. It then starts CaptureActivity for a result, which
 * scannerStarted finds among the queued starts, and receiveResult hands the scanner's outcome back
 * to the activity. setUp registers the listener before the activity is built.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cocos.lib.JsbBridge;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Each message native code sends to script, in order, as "event=data". JUnit makes a new
     * instance for every test, so each test starts with an empty list.
     */
    private final List<String> replies = new ArrayList<>();
    private AppActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        JsbBridge.setOnNative((event, data) -> replies.add(event + "=" + data));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private void send(String event, String json) {
        JsbBridge.sendToNative(event, json);
        // Runs the work queued on the main thread, so everything the bridge or activity posted has
        // happened before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scanner started for a result since the last call, or null (permission prompts skipped). */
    private ShadowActivity.IntentForResult scannerStarted() {
        ShadowActivity.IntentForResult started;
        // Each call consumes the queue of started-for-result intents and skips any that do not
        // target CaptureActivity. A later call therefore sees only starts made after the previous
        // call.
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            // The null check skips intents with no explicit component before their class name is
            // compared.
            if (started.intent.getComponent() != null
                    && CaptureActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private void answerPermission(int result) {
        // Answers the most recent permission request with its own request code and permissions and
        // a single result, as the system would.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    // AppActivity joins the bridge; a script event reaches its handler, the reply the script.
    @Test
    public void scriptEventReachesHandlerAndReplyReachesScript() {
        // With the camera already granted, the scan event goes straight to the scanner without a
        // prompt.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // An unknown event starts nothing and sends no reply; the final assertion requires replies
        // to hold only the scan result.
        send("noSuchEvent", "{}");
        assertNull(scannerStarted());

        send(JsbBridgeCallback.EVENT_SCAN, "{}");
        ShadowActivity.IntentForResult scan = scannerStarted();
        assertEquals(153, scan.requestCode);
        // A RESULT_OK intent carrying "codedContent" QR-42 reaches script as "scanCode=QR-42".
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "QR-42"));
        assertEquals(List.of("scanCode=QR-42"), replies);
    }

    // Camera asked (136) when missing, nothing on denial, scanner (153) with the JSON's
    // options on grant; a cancelled scan sends nothing.
    @Test
    public void scanAsksCameraThenStartsScannerWithOptions() {
        // No camera permission has been granted yet, so this event only asks for it. The JSON
        // turns the beep and the album off.
        send(JsbBridgeCallback.EVENT_SCAN, "{\"beep\":false,\"album\":false}");
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(136, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertNull(scannerStarted());

        answerPermission(PackageManager.PERMISSION_DENIED);
        assertNull(scannerStarted());

        // The grant is recorded in the application and is also passed as the answer, so the
        // permission state matches the result the activity receives.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult scan = scannerStarted();
        assertEquals(153, scan.requestCode);
        // Options the JSON leaves out keep the values checked below: shake, barcode decoding,
        // full-screen scan and bottom layout are all on.
        ZxingConfig config = scan.intent.getSerializableExtra("zxingConfig", ZxingConfig.class);
        assertFalse(config.isPlayBeep());
        assertFalse(config.isShowAlbum());
        assertTrue(config.isShake() && config.isDecodeBarCode() && config.isFullScreenScan()
                && config.isShowbottomLayout());

        // A cancelled scan sends nothing, even when its intent carries content.
        shadow.receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent().putExtra("codedContent", "x"));
        assertTrue(replies.isEmpty());
    }
}
