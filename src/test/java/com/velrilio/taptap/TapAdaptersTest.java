/*
 * Drives the four Tap adapters (native feed, native splash, reward video and splash) under
 * Robolectric through load, show, click, close, bidding and failure paths, and checks the exact
 * sequence of events each one reports. Every test wraps its adapter with host. The host listener
 * turns each adapter event into a short string in the shared events list and keeps any ad list the
 * event carries in ads. took idles the main looper and then drains events, so each assertion sees
 * only what happened since the previous took. find locates views by their text, which is how the
 * tests reach the placeholder, ad and close views to click them.
 */
package com.velrilio.taptap;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAppDownloadListener;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.TapSplashAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.custom.WMCustomAdapterBase;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class TapAdaptersTest {

    /**
     * Shared log of event strings, written by the host listener, adListener and download. took
     * empties it, while onlyTheNewestDownloadListenerForwards reads it directly.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The ad list from the most recent event that carried a List, so each new load replaces it;
     * tests read it right after the load they care about.
     */
    private List<WMNativeAdData> ads;
    private Activity activity;
    private FrameLayout screen;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume, so views added later sit in a
        // live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        // Ads are added under screen, and the tests expect their exposure events right after that
        // add, once took has idled the looper.
        activity.setContentView(screen);
    }

    @After
    public void resetSdk() {
        // Spaces 1 to 4 cover the placement ids the tests load. Each one is called with no prices
        // and a null app so that prices and apps a test set on the shared TapAdManager do not
        // carry into the next test.
        for (int space = 1; space <= 4; space++) {
            TapAdManager.get().setBidPrices(space);
            TapAdManager.get().setDownloadApp(space, null);
        }
    }

    @Test
    public void nativeFeedSelfRender() {
        // Bidding type 0 gives no loadBiddingSuccess event, only the loadSuccess line with the
        // list size.
        TpNativeAdapter a = host(new TpNativeAdapter(), 0);
        a.loadAd(activity, new HashMap<>(), server("1"));
        assertEquals(asList("loadSuccess 1"), took());
        WMNativeAdData ad = ads.get(0);
        // A self-render ad, so its layout comes from the WMNativeAdRender passed to
        // connectAdToView rather than from getExpressAdView.
        assertFalse(ad.isExpressAd());
        ad.setInteractionListener(adListener());
        ad.setDislikeInteractionCallback(activity, (position, value, enforce) -> events.add("dislike"));
        WMNativeAdContainer container = new WMNativeAdContainer(activity);
        ad.connectAdToView(activity, container, new WMNativeAdRender<WMNativeAdData>() {
            @Override
            public View createView(Context context, int adPatternType) {
                return new LinearLayout(context);
            }

            @Override
            public void renderAdView(View view, WMNativeAdData data) {
                LinearLayout root = (LinearLayout) view;
                TextView desc = text(data.getDesc());
                FrameLayout media = new FrameLayout(activity);
                TextView close = text("\u00d7");
                root.addView(desc);
                root.addView(media);
                root.addView(close);
                data.bindMediaView(activity, media);
                // desc is the clickable view, media the creative view, and close the view whose
                // click reaches the dislike callback; the clicks below use these three.
                data.bindViewForInteraction(activity, root, singletonList(desc), singletonList(media), close);
            }
        });
        screen.addView(container);
        // Both exposure events come only once container is attached under screen; took idles the
        // looper first so that posted callbacks are counted.
        assertEquals(asList("exposed", "nativeAdShow"), took());
        // The "placeholder ad" text sits inside media after bindMediaView, and the parent of the
        // "ad" text is a second clickable view. Each click gives clicked from adListener and
        // nativeAdClick from the adapter, hence the two pairs below.
        find(screen, "placeholder ad").performClick();
        ((View) find(screen, "ad").getParent()).performClick();
        find(screen, "\u00d7").performClick();
        assertEquals(asList("clicked", "nativeAdClick", "clicked", "nativeAdClick", "dislike"), took());

        // The loader reached through the TapNativeAd field lets the test check that the adapter's
        // onPause and onResume reach it.
        TapAdNative loader = ((TapNativeAd) ad).adNative;
        a.onPause(activity);
        assertTrue(loader.isPaused());
        a.onResume(activity);
        assertFalse(loader.isPaused());
        a.destroyAd();
        assertFalse(a.isReady());
    }

    @Test
    public void nativeFeedBiddingExpress() {
        TpNativeAdapter a = host(new TpNativeAdapter(), 1);
        // Width is given as a String and height as a Long; the adapter accepts both, and the
        // parent of the "ad" view must end up with layout params of 300 by 200.
        a.loadAd(activity, new HashMap<>(Map.of("ad_key_width", "300", "ad_key_height", 200L)), server("2"));
        // Bidding type 1 reports the price before the ads; no price is set for space 2, so the
        // price reads 0.
        assertEquals(asList("loadBiddingSuccess 0", "loadSuccess 1"), took());
        WMNativeAdData ad = ads.get(0);
        assertTrue(ad.isExpressAd());
        ad.setInteractionListener(adListener());
        ad.setDislikeInteractionCallback(activity, (position, value, enforce) -> events.add("dislike"));
        // An express ad is rendered before its view is added, and render reports onADRenderSuccess
        // as "rendered".
        ad.render();
        assertEquals(asList("rendered"), took());
        screen.addView(ad.getExpressAdView());
        assertEquals(asList("exposed", "nativeAdShow"), took());
        ViewGroup.LayoutParams size = ((View) find(screen, "ad").getParent()).getLayoutParams();
        assertEquals(asList(300, 200), asList(size.width, size.height));
        find(screen, "ad").performClick();
        find(screen, "\u00d7").performClick();
        assertEquals(asList("clicked", "nativeAdClick", "dislike"), took());
    }

    @Test
    public void nativeSplash() {
        // Space 3, the placement loaded below, gets one ad priced 5, which the bidding event
        // reports.
        TapAdManager.get().setBidPrices(3, 5);
        TpNSAdapter a = host(new TpNSAdapter(), 1);
        a.loadAd(activity, screen, new HashMap<>(), server("3"));
        assertEquals(asList("loadBiddingSuccess 5", "loadSuccess"), took());
        a.showAd(activity, screen, new HashMap<>());
        assertEquals(asList("splashAdShow"), took());
        find(screen, "placeholder ad").performClick();
        find(screen, "\u00d7").performClick();
        assertEquals(asList("splashAdClick", "splashAdClosed"), took());
        // one show per load
        a.showAd(activity, screen, new HashMap<>());
        // A second show without a new load fails with 1002. This message ends in a full-width
        // exclamation mark, unlike the reward video one, and must match exactly.
        assertEquals(asList("splashAdShowError 1002: 成功加载广告后再进行广告展示！"), took());
    }

    @Test
    public void rewardVideo() {
        TpRewardVideoAdapter a = host(new TpRewardVideoAdapter(), 0);
        a.loadAd(activity, new HashMap<>(), server("4"));
        assertEquals(asList("loadSuccess"), took());
        assertTrue(a.isReady());
        a.showAd(activity, new HashMap<>(), new HashMap<>());
        assertEquals(asList("videoAdShow"), took());
        View window = activity.getWindow().getDecorView();
        // The reward video views are not under screen, so they are searched from the window's
        // decor view.
        find(window, "ad").performClick();
        // Advancing the looper clock by the video length lets the video finish, which brings
        // videoAdPlayComplete and the reward before the close click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(TapRewardVideoAd.VIDEO_MILLIS));
        find(window, "\u00d7").performClick();
        assertEquals(asList("videoAdClick", "videoAdPlayComplete", "videoAdReward true", "videoAdClosed"), took());
        // one show per load
        assertFalse(a.isReady());
        a.showAd(activity, new HashMap<>(), new HashMap<>());
        assertEquals(asList("videoAdPlayError 1002: 成功加载广告后再进行广告展示!"), took());
    }

    @Test
    public void splash() {
        TpSplashAdapter a = host(new TpSplashAdapter(), 0);
        a.loadAd(activity, screen, new HashMap<>(), server("4"));
        assertEquals(asList("loadSuccess"), took());
        a.showAd(activity, screen, new HashMap<>());
        assertEquals(asList("splashAdShow"), took());
        find(screen, "ad").performClick();
        // No close is clicked: letting the show time pass closes the splash by itself, so
        // splashAdClosed follows the click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(TapSplashAd.SHOW_MILLIS));
        assertEquals(asList("splashAdClick", "splashAdClosed"), took());
        // one show per load
        a.showAd(activity, screen, new HashMap<>());
        // The code is 1002 as in the native splash adapter, but this adapter's message text
        // differs.
        assertEquals(asList("splashAdShowError 1002: mSplashAD is null"), took());

        // A fresh load and show, with their events dropped by took, set up the skip case.
        a.loadAd(activity, screen, new HashMap<>(), server("4"));
        took();
        a.showAd(activity, screen, new HashMap<>());
        took();
        find(screen, "skip").performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(TapSplashAd.SHOW_MILLIS));
        // Skipping gives only splashAdSkipped, with no splashAdClosed even after the show time has
        // passed.
        assertEquals(asList("splashAdSkipped"), took());
    }

    @Test
    public void failuresGiveTheirErrors() {
        // Placement "0" has no ad, so all five adapters, of both bidding types, report the same
        // 400 failure and no bidding event.
        host(new TpNativeAdapter(), 0).loadAd(activity, new HashMap<>(), server("0"));
        host(new TpNativeAdapter(), 1).loadAd(activity, new HashMap<>(), server("0"));
        host(new TpNSAdapter(), 0).loadAd(activity, screen, new HashMap<>(), server("0"));
        host(new TpRewardVideoAdapter(), 0).loadAd(activity, new HashMap<>(), server("0"));
        host(new TpSplashAdapter(), 0).loadAd(activity, screen, new HashMap<>(), server("0"));
        assertEquals(Collections.nCopies(5, "loadFail 400: no ad for space id 0"), took());

        // A null context fails with 1001; the native adapter's message differs from the one the
        // two splash adapters share.
        host(new TpNativeAdapter(), 1).loadAd(null, new HashMap<>(), server("2"));
        host(new TpNSAdapter(), 0).loadAd(null, screen, new HashMap<>(), server("3"));
        host(new TpSplashAdapter(), 0).loadAd(null, screen, new HashMap<>(), server("4"));
        assertEquals(asList("loadFail 1001: loadAd with context is null 2", "loadFail 1001: activity is null",
                "loadFail 1001: activity is null"), took());

        TpRewardVideoAdapter reward = host(new TpRewardVideoAdapter(), 0);
        reward.loadAd(activity, new HashMap<>(), server("4"));
        took();
        // The reward video loaded fine, but showing it with a null activity fails with 1002.
        reward.showAd(null, new HashMap<>(), new HashMap<>());
        assertEquals(asList("videoAdPlayError 1002: tap onVideoError"), took());

        host(new TpNativeAdapter(), 1).loadAd(activity, new HashMap<>(), server("2"));
        took();
        WMNativeAdData ad = ads.get(0);
        ad.setInteractionListener(adListener());
        // Rendering a destroyed express ad fails twice: onADError goes to the listener with the
        // code 500 inside the message, and the adapter reports nativeAdShowError.
        ad.destroy();
        ad.render();
        assertEquals(asList("error 1002 code : 500 msg : ad is disposed",
                "nativeAdShowError 500: tpFeedAd onRenderFail:ad is disposed"), took());
    }

    @Test
    public void bidPriceFromFirstAdWithOneAndWinLossToEveryAd() {
        // Space 2 gets three ads priced null, 7 and 9. The bid is the first price present, 7, and
        // all three ads are delivered.
        TapAdManager.get().setBidPrices(2, null, 7, 9);
        TpNativeAdapter a = host(new TpNativeAdapter(), 1);
        a.loadAd(activity, new HashMap<>(), server("2"));
        assertEquals(asList("loadBiddingSuccess 7", "loadSuccess 3"), took());
        // A win at 150 and a loss to 160 must each reach every loaded ad, not just the one whose
        // price was bid.
        a.notifyBiddingResult(true, "150", null);
        a.notifyBiddingResult(false, "160", null);
        for (WMNativeAdData ad : ads) {
            TapFeedAd feed = (TapFeedAd) ad.getOriginNativeAdData();
            assertEquals("{expect_cost_price=150}", feed.getWinNotification().toString());
            // The loss map is copied into a TreeMap so its keys print in a fixed, sorted order.
            assertEquals("{adn_id=2, lose_reason=1, win_price=160}", new TreeMap<>(feed.getLossNotification()).toString());
        }
    }

    @Test
    public void onlyTheNewestDownloadListenerForwards() {
        ComplianceInfo app = new ComplianceInfo("Game", "1.0", "Dev", "", "", "");
        // Spaces 1 and 2 match the placements the loop loads: bidding 0 on "1" and bidding 1 on
        // "2", one ad each.
        TapAdManager.get().setDownloadApp(1, app);
        TapAdManager.get().setDownloadApp(2, app);
        List<WMNativeAdData> loaded = new ArrayList<>();
        for (int bidding = 0; bidding <= 1; bidding++) {
            host(new TpNativeAdapter(), bidding).loadAd(activity, new HashMap<>(), server(String.valueOf(bidding + 1)));
            took();
            loaded.addAll(ads);
        }
        for (WMNativeAdData ad : loaded) {
            // Each ad gets two listeners in turn. The feed ad keeps every SDK listener it was
            // given, so the loop fires all of them, and only the wrapper of the newest may
            // forward.
            ad.setDownloadListener(download("old"));
            ad.setDownloadListener(download("new"));
            for (TapAppDownloadListener sdk : ((TapFeedAd) ad.getOriginNativeAdData()).getDownloadListeners()) {
                sdk.onUpdateDownloadProgress(42);
            }
        }
        // One line per ad: total 100 and current 42 from the progress call, and the app name from
        // the ComplianceInfo set above.
        assertEquals(asList("new 100 42 Game", "new 100 42 Game"), events);
    }

    /**
     * Sets the bidding type and a listener that writes "event arg …". A List argument is stored in
     * ads and written as its size, a BidPrice as its price, a WMNativeAdData is left out, and
     * anything else is written with toString. For example, a BidPrice of 7 gives
     * "loadBiddingSuccess 7".
     */
    private <T extends WMCustomAdapterBase> T host(T adapter, int biddingType) {
        adapter.setBiddingType(biddingType);
        adapter.setEventListener((event, args) -> {
            StringBuilder line = new StringBuilder(event);
            for (Object arg : args) {
                if (arg instanceof List) {
                    ads = (List<WMNativeAdData>) arg;
                    line.append(' ').append(ads.size());
                } else if (arg instanceof BidPrice) {
                    line.append(' ').append(((BidPrice) arg).getPrice());
                } else if (!(arg instanceof WMNativeAdData)) {
                    line.append(' ').append(arg);
                }
            }
            events.add(line.toString());
        });
        return adapter;
    }

    /**
     * The server extras each adapter reads; only placementId is given, and its value picks the Tap
     * space.
     */
    private static Map<String, Object> server(String placementId) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("placementId", placementId);
        return extras;
    }

    /** Runs what is due on the main looper and takes the events so far. */
    private List<String> took() {
        // Without this idle, events the adapters post to the main looper would be missed by the
        // copy below.
        shadowOf(getMainLooper()).idle();
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    private TextView text(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        return view;
    }

    /**
     * Depth-first search for the first TextView whose text equals text. It gives null when none
     * matches, so a click on a missing view fails with a NullPointerException.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Names each interaction callback with a short word; errors carry their code and message so
     * the failure test can check both.
     */
    private WMNativeAdData.NativeAdInteractionListener adListener() {
        return new WMNativeAdData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo info) {
                events.add("exposed");
            }

            @Override
            public void onADClicked(AdInfo info) {
                events.add("clicked");
            }

            @Override
            public void onADRenderSuccess(AdInfo info, View view, float width, float height) {
                events.add("rendered");
            }

            @Override
            public void onADError(AdInfo info, WindMillError error) {
                events.add("error " + error.getErrorCode() + " " + error.getMessage());
            }
        };
    }

    /**
     * Only onDownloadActive is recorded, as name, total, current and app name; the name tells
     * which registered listener forwarded.
     */
    private WMNativeAdData.AppDownloadListener download(String name) {
        return new WMNativeAdData.AppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long total, long current, String fileName, String appName) {
                events.add(name + " " + total + " " + current + " " + appName);
            }

            @Override
            public void onDownloadFailed(long total, long current, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long total, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }
        };
    }
}
