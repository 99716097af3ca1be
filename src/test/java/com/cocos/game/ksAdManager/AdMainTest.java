/*
 * Robolectric tests of the ad events that AppActivity receives through JsbBridge: initAd and six
 * ad kinds. Each kind replies with its unit id on a successful load and with an empty value on a
 * failed one. Banner, feed and draw ads go into the overlay FrameLayout returned by
 * AdMain.getMainView and are placed by the style's margins. Splash, interstitial and
 * rewarded-video ads are added to the activity content and are recognised by a KsFullScreenAd tag.
 * Singletons and KsAdSDK statics survive between tests, so reset clears them by reflection both
 * before and after every test.
 */
package com.cocos.game.ksAdManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cocos.game.AppActivity;
import com.cocos.game.JsbBridgeCallback;
import com.cocos.game.adManager.AdManager;
import com.cocos.lib.JsbBridge;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMainTest {

    /**
     * Native-to-script messages as "event=data", in arrival order.
     */
    private final List<String> replies = new ArrayList<>();
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so the new activity starts with cleared singletons
        // and cleared SDK state.
        reset();
        JsbBridge.setOnNative((event, data) -> replies.add(event + "=" + data));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    // Singletons and the SDK stand-in's state outlive a test: each test (and any later run) starts afresh.
    @After
    public void reset() throws Exception {
        // Each listed class must declare a static field named exactly "instance"; otherwise
        // getDeclaredField throws and the test fails.
        for (Class<?> c : new Class<?>[]{AdMain.class, AdManager.class, JsbBridgeCallback.class, AdSplash.class,
                AdBanner.class, AdInterstitial.class, AdReward.class, AdFeed.class, AdDraw.class}) {
            setStatic(c, "instance", null);
        }
        // sStarted and sConfig are cleared so that the next initAd starts the SDK again rather
        // than finding it already started.
        setStatic(KsAdSDK.class, "sStarted", false);
        setStatic(KsAdSDK.class, "sConfig", null);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        // Needed to write a field that is not public.
        f.setAccessible(true);
        // The receiver is null because the field is static.
        f.set(null, value);
    }

    private void send(String event, String json) {
        JsbBridge.sendToNative(event, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void init() {
        // A valid app id produces "initAd=1". That reply is cleared so replies holds only what the
        // test sends afterwards.
        send("initAd", "{\"appId\":\"app-1\"}");
        replies.clear();
    }

    /** Views of the activity's content: the overlay and the full-screen ads shown. */
    private List<View> content() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            views.add(root.getChildAt(i));
        }
        return views;
    }

    private long fullScreenAds() {
        // Counts only the content children whose tag is a KsFullScreenAd; the overlay itself is
        // not counted.
        return content().stream().filter(v -> v.getTag() instanceof KsFullScreenAd).count();
    }

    private FrameLayout.LayoutParams lastInOverlay() {
        FrameLayout overlay = AdMain.getInstance().getMainView();
        // The last overlay child is the ad added most recently. The cast assumes the overlay gives
        // its children FrameLayout.LayoutParams.
        return (FrameLayout.LayoutParams) overlay.getChildAt(overlay.getChildCount() - 1).getLayoutParams();
    }

    // "1" on success, the overlay added once even after a second initAd; no app id, no reply.
    @Test
    public void initAdRepliesOneAndAddsOverlayOnce() {
        // An empty appId and a missing appId each produce no reply and no overlay.
        send("initAd", "{\"appId\":\"\"}");
        send("initAd", "{}");
        assertEquals(List.of(), replies);
        assertNull(AdMain.getInstance().getMainView());

        send("initAd", "{\"appId\":\"app-1\"}");
        // A second initAd with the same id sends no second reply and adds no second overlay.
        send("initAd", "{\"appId\":\"app-1\"}");
        assertEquals(List.of("initAd=1"), replies);
        // Counts the overlay by identity among the content children, so a duplicate would make
        // this 2.
        assertEquals(1, content().stream().filter(v -> v == AdMain.getInstance().getMainView()).count());
    }

    // Each kind loads, shows where its style says (or full screen) and replies its unit id.
    @Test
    public void sixAdKindsLoadShowAndReply() {
        init();
        // The style maps directly to layout values: top 40 gives gravity TOP with topMargin 40,
        // and height 120 sets the height to 120.
        send("bannerAd", "{\"unitId\":\"b1\",\"style\":{\"top\":40,\"height\":120}}");
        FrameLayout.LayoutParams banner = lastInOverlay();
        assertEquals(Gravity.TOP, banner.gravity);
        assertEquals(40, banner.topMargin);
        assertEquals(120, banner.height);

        // Giving both left and bottom combines the gravities, LEFT | BOTTOM, with each value used
        // as its own margin.
        send("feedAd", "{\"unitId\":\"f1\",\"style\":{\"left\":15,\"bottom\":25}}");
        FrameLayout.LayoutParams feed = lastInOverlay();
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, feed.gravity);
        assertEquals(15, feed.leftMargin);
        assertEquals(25, feed.bottomMargin);

        send("drawAd", "{\"unitId\":\"d1\",\"style\":{\"bottom\":60}}");
        assertEquals(60, lastInOverlay().bottomMargin);
        // Banner, feed and draw all stay in the overlay: three children.
        assertEquals(3, AdMain.getInstance().getMainView().getChildCount());

        send("splashAd", "{\"unitId\":\"s1\"}");
        send("interstitialAd", "{\"unitId\":\"i1\"}");
        send("rewardedVideoAd", "{\"unitId\":\"r1\"}");
        // The three full-screen kinds go into the activity content, not into the overlay.
        assertEquals(3, fullScreenAds());
        assertEquals(List.of("bannerAd=b1", "feedAd=f1", "drawAd=d1", "splashAd=s1", "interstitialAd=i1",
                "rewardedVideoAd=r1"), replies);
    }

    // A failed load of any kind replies "" and shows nothing.
    @Test
    public void failingLoadRepliesEmpty() {
        init();
        String[] events = {"splashAd", "bannerAd", "interstitialAd", "rewardedVideoAd", "feedAd", "drawAd"};
        for (String event : events) {
            // An empty unitId fails every kind. The reply is the event name followed by "=" and
            // nothing else.
            send(event, "{\"unitId\":\"\"}");
            assertEquals(event + "=", replies.get(replies.size() - 1));
        }
        assertEquals(events.length, replies.size());
        // A failed load leaves both the overlay and the content without an ad view.
        assertEquals(0, AdMain.getInstance().getMainView().getChildCount());
        assertEquals(0, fullScreenAds());
    }

    // The earned reward of a shown rewarded video reaches the script as "2"; the ad is not shown again.
    @Test
    public void rewardForwardsTwoWithoutShowingAgain() {
        init();
        send("rewardedVideoAd", "{\"unitId\":\"r1\"}");
        // The last content child is the rewarded video just shown. Its tag's reward() fires the
        // earned-reward path.
        View shown = content().get(content().size() - 1);
        ((KsFullScreenAd) shown.getTag()).reward();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("rewardedVideoAd=r1", "rewardedVideoAd=2"), replies);
        // Still exactly one full-screen ad, so the reward did not trigger a second show.
        assertEquals(1, fullScreenAds());
    }

    // A failed init replies "" and adds no overlay; the next initAd tries again.
    @Test
    public void initRetriedAfterFailure() {
        // With no active network the init fails. The original network info is kept so it can be
        // restored for the retry.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        send("initAd", "{\"appId\":\"app-1\"}");
        assertEquals(List.of("initAd="), replies);
        assertNull(AdMain.getInstance().getMainView());

        shadowOf(cm).setActiveNetworkInfo(connected);
        send("initAd", "{\"appId\":\"app-1\"}");
        assertEquals(List.of("initAd=", "initAd=1"), replies);
        // Only the overlay was added to the content; the failed attempt left nothing behind.
        assertEquals(1, content().size());
    }
}
