/*
 * Sends each script event through JsbBridge.sendToNative and runs the main looper over ten seconds
 * of posted work. It then prints any activities started and answers any new permission request.
 * Replies reach the test through the listener set with JsbBridge.setOnNative, which is set before
 * the activity is built so early replies are printed too. The last permission request seen is
 * kept, so the same request is never answered twice.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cocos.game.AppActivity;
import com.cocos.lib.JsbBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The game start: opens AppActivity as Android would, then plays script events (one
 * "event JSON" per line, from the file the system property "events" names, or the sample below)
 * through the engine's script side, printing each reply the script gets, each permission asked
 * (answered as granted, as a player would) and each activity started.
 * Run: mvn -q test -Dtest=GameStart [-Devents=file]
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /**
     * Each entry is "event JSON"; the feedAd entry carries an empty unitId.
     */
    private static final List<String> SAMPLE = Arrays.asList(
            "initAd {\"appId\":\"sample-app\"}",
            "bannerAd {\"unitId\":\"banner-1\",\"style\":{\"top\":40,\"height\":120}}",
            "rewardedVideoAd {\"unitId\":\"reward-1\"}",
            "feedAd {\"unitId\":\"\"}",
            "scanCode {\"beep\":false,\"album\":false}");

    @Test
    public void start() throws Exception {
        String file = System.getProperty("events");
        // A missing or empty property falls back to the sample.
        List<String> lines = file == null || file.isEmpty()
                ? SAMPLE : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);

        JsbBridge.setOnNative((event, data) -> System.out.println("script <- " + event + " " + data));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The shadow keeps returning its last request until a new one is made, so comparing
        // identity with this reference decides whether a request is new.
        ShadowActivity.PermissionsRequest lastAsked = null;

        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Splits at the first space: "initAd {...}" gives event "initAd" with the rest as
            // JSON, while a line with no space is sent whole with "{}".
            int space = line.indexOf(' ');
            String event = space < 0 ? line : line.substring(0, space);
            String json = space < 0 ? "{}" : line.substring(space + 1).trim();
            System.out.println("script -> " + event + " " + json);
            JsbBridge.sendToNative(event, json);
            idle();
            printStarted(shadow);

            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null && asked != lastAsked) {
                lastAsked = asked;
                System.out.println("permission asked " + Arrays.toString(asked.requestedPermissions)
                        + " (" + asked.requestCode + "): granted");
                // Granting on the application's shadow makes later permission checks pass. The
                // result callback is then called directly, with one granted entry per requested
                // permission.
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                idle();
                printStarted(shadow);
            }
        }
    }

    private static void printStarted(ShadowActivity shadow) {
        Intent started;
        // Drains the shadow's queue of started intents, so each is printed once; explicit intents
        // show their class name, implicit ones their action.
        while ((started = shadow.getNextStartedActivity()) != null) {
            System.out.println("activity started " + (started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getAction())
                    + " extras " + started.getExtras());
        }
    }

    private static void idle() {
        // idleFor advances the looper clock by ten seconds, so delayed tasks posted within that
        // time also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }
}
