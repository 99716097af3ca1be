/*
 * Robolectric tests of the adapters that connect WindMillAd host calls (WMCustomAdapterBase,
 * WMCustomEventListener) to MobAdManager ad classes. A test wires an adapter the way the host
 * does, loads it with a map from server(), and idles the main looper so the SDK's callbacks
 * arrive. It then drives the shown ad with click, close or reward and checks the event names and
 * arguments the listener recorded. StandInAd.setECPM sets the eCPM that a placement's ads report,
 * and tearDown clears those prices and the shared ad config so that no test inherits them. With
 * bidding type 1 a load reports loadBiddingSuccess with a BidPrice before loadSuccess; with 0 it
 * reports only loadSuccess.
 */
package com.velrilio.oppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.MobCustomController;
import com.heytap.msp.mobad.api.StandInAd;
import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.HotSplashAd;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomAdapterBase;
import com.velrilio.sdk.custom.WMCustomEventListener;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OppoAdaptersTest {

    /**
     * Plain int codes, compared with WMAdapterError.getErrorCode() and with raw listener
     * arguments.
     */
    private static final int LOAD = WindMillError.ERROR_AD_ADAPTER_LOAD.getErrorCode();
    private static final int PLAY = WindMillError.ERROR_AD_ADAPTER_PLAY.getErrorCode();
    /**
     * Code reported for an empty placement by the reward, splash, interstitial and native
     * adapters. The banner adapter reports LOAD for the same case.
     */
    private static final int NO_PLACEMENT = StandInAd.CODE_NO_PLACEMENT;

    /**
     * events and args are parallel lists: args.get(i) is the argument array of events.get(i). For
     * example, args.get(0)[0] is the first argument of the first event.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();
    private final WMCustomEventListener listener = (event, a) -> {
        events.add(event);
        args.add(a);
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Calling setECPM with no prices clears each placement used by any test.
        for (String placement : new String[]{"b1", "r1", "s1", "i1", "n1", "t1"}) {
            StandInAd.setECPM(placement);
        }
        // A null config means a later test's proxy sees no custom controller left over from this
        // one.
        WindMillAd.sharedAds().setAdConfig(null);
    }

    @Test
    public void initHandsAppIdAndPrivacyChoicesToSdk() {
        WMAdConfig config = new WMAdConfig();
        // Only location use is turned off; every other choice keeps the WMCustomController
        // default.
        config.setCustomController(new WMCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return false;
            }
        });
        WindMillAd.sharedAds().setAdConfig(config);
        OpAdapterProxy proxy = new OpAdapterProxy();
        proxy.setEventListener(listener);
        proxy.initializeADN(activity, new HashMap<>(Map.of("appId", "app1")));
        idle();
        // Both init events arrive only after the looper is idled.
        assertEquals(Arrays.asList("initBefore", "initSuccess"), events);
        assertEquals("app1", MobAdManager.getInstance().getAppId());
        MobCustomController controller = MobAdManager.getInstance().getInitParams().getMobCustomController();
        // The controller handed to MobAdManager carries the host's false for location, while
        // alist() reports true.
        assertFalse(controller.isCanUseLocation());
        assertTrue(controller.alist());

        events.clear();
        args.clear();
        // Without an appId the three events are asserted as a whole, so args index 2 belongs to
        // initFail, whose first argument is the LOAD code.
        proxy.initializeADN(activity, new HashMap<>());
        idle();
        assertEquals(Arrays.asList("initBefore", "initSuccess", "initFail"), events);
        assertEquals(LOAD, args.get(2)[0]);
    }

    @Test
    public void bannerLoadsWithPriceThenShowsClicksCloses() {
        StandInAd.setECPM("b1", 150);
        OpBannerAdapter banner = host(new OpBannerAdapter(), 1);
        // loadAd is called directly, without loaded(), so the test can check that nothing is
        // reported before the looper runs; load results arrive asynchronously.
        banner.loadAd(activity, new HashMap<>(), server("b1"));
        assertTrue(events.isEmpty());
        idle();
        // The bid price reaches the host as a string: eCPM 150 becomes "150".
        assertLoadedAt("150");
        View view = banner.getBannerView();
        // Attaching the view and idling is what produces bannerAdShow in this sequence.
        content().addView(view);
        idle();
        view.performClick();
        ((BannerAd) view.getTag()).close();
        assertEvents("bannerAdShow", "bannerAdClick", "bannerAdClosed");
    }

    @Test
    public void rewardVideoLoadsWithPriceThenPlaysAndRewards() {
        StandInAd.setECPM("r1", 90);
        OpRewardAdAdapter reward = loaded(new OpRewardAdAdapter(), 1, server("r1"));
        assertLoadedAt("90");
        assertTrue(reward.isReady());
        // The "eCpm" entry of the third map is applied to the ad when it is shown, so the ad's bid
        // eCPM changes from the loaded 90 to 95.
        reward.showAd(activity, new HashMap<>(), new HashMap<>(Map.of("eCpm", "95")));
        idle();
        RewardVideoAd ad = shown();
        assertEquals(95, ad.getBidECPM());
        ad.click();
        ad.playComplete();
        ad.reward();
        ad.close();
        assertEvents("videoAdShow", "videoAdClick", "videoAdPlayComplete", "videoAdReward", "videoAdClosed");
        // Index 5 counts loadBiddingSuccess, loadSuccess, show, click and playComplete before it,
        // so it is videoAdReward, whose first argument is true.
        assertEquals(true, args.get(5)[0]);
    }

    @Test
    public void splashLoadsWithPriceThenShowsClicksCloses() {
        StandInAd.setECPM("s1", 33);
        OpSplashAdAdapter splash = loaded(new OpSplashAdAdapter(), 1, server("s1"));
        assertLoadedAt("33");
        assertTrue(splash.isReady());
        // The splash is shown into a new container, yet shown() still finds the ad as the last
        // child of the activity content.
        splash.showAd(activity, new FrameLayout(activity), new HashMap<>());
        idle();
        HotSplashAd ad = shown();
        ad.click();
        ad.dismiss();
        assertEvents("splashAdShow", "splashAdClick", "splashAdClosed");
    }

    @Test
    public void interstitialAndInterstitialVideoLoadWithPriceThenPlay() {
        // interstitialType 0 gives a plain InterstitialAd and 2 an InterstitialVideoAd. Both
        // report under videoAd event names, and each pass starts with empty lists.
        for (int type : new int[]{0, 2}) {
            events.clear();
            args.clear();
            StandInAd.setECPM("i1", 70);
            OpInterstitialAdapter interstitial = loaded(new OpInterstitialAdapter(), 1, server("i1", "interstitialType", type));
            assertLoadedAt("70");
            interstitial.showAd(activity, new HashMap<>(), new HashMap<>());
            idle();
            StandInAd ad = shown();
            ad.click();
            if (type == 2) {
                ((InterstitialVideoAd) ad).playComplete();
                ((InterstitialVideoAd) ad).close();
                assertEvents("videoAdShow", "videoAdClick", "videoAdPlayComplete", "videoAdClosed");
            } else {
                ((InterstitialAd) ad).close();
                assertEvents("videoAdShow", "videoAdClick", "videoAdClosed");
            }
        }
    }

    @Test
    public void nativeSelfRenderAndTemplateLoadWithPriceThenShowAndClick() {
        StandInAd.setECPM("n1", 0, 40); // the price is the first non-zero eCPM
        // The load reports the ad list as the first argument of loadSuccess, args index 1, and
        // firstAd takes its first element.
        OpNativeAdapter selfRender = loaded(new OpNativeAdapter(), 1, server("n1"));
        assertLoadedAt("40");
        WMNativeAdData ad = firstAd();
        // Without renderType the adapter yields self-render data rather than an express ad.
        assertFalse(ad.isExpressAd());
        WMNativeAdContainer container = new WMNativeAdContainer(activity);
        content().addView(container);
        final TextView title = new TextView(activity);
        // connectAdToView builds the view with createView and then fills it in renderAdView. There
        // the title is registered as the clickable view, so a click on it becomes nativeAdClick.
        ad.connectAdToView(activity, container, new WMNativeAdRender<WMNativeAdData>() {
            @Override
            public View createView(Context context, int adPatternType) {
                return title;
            }

            @Override
            public void renderAdView(View view, WMNativeAdData data) {
                title.setText(data.getTitle());
                data.bindViewForInteraction(activity, view, new ArrayList<>(Arrays.asList(view)), new ArrayList<>(), null);
            }
        });
        idle();
        title.performClick();
        assertEvents("nativeAdShow", "nativeAdClick");
        assertTrue(selfRender.isReady());

        events.clear();
        args.clear();
        StandInAd.setECPM("t1", 0, 60);
        // renderType 2 yields template ads, which report isExpressAd as true.
        loaded(new OpNativeAdapter(), 1, server("t1", "renderType", 2));
        assertLoadedAt("60");
        WMNativeAdData template = firstAd();
        assertTrue(template.isExpressAd());
        template.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
            @Override
            public void onADExposed(AdInfo info) {
                events.add("adExposed");
            }

            @Override
            public void onADClicked(AdInfo info) {
                events.add("adClicked");
            }

            @Override
            public void onADRenderSuccess(AdInfo info, View view, float width, float height) {
                events.add("adRenderSuccess");
            }

            @Override
            public void onADError(AdInfo info, WindMillError error) {
                events.add("adError");
            }
        });
        // The dislike callback records adClosed when the template view is closed.
        template.setDislikeInteractionCallback(activity, (position, value, enforce) -> events.add("adClosed"));
        // The express view is attached only after render and an idle. Attaching it and idling
        // again produces the exposure.
        template.render();
        idle();
        content().addView(template.getExpressAdView());
        idle();
        template.getExpressAdView().performClick();
        ((NativeTempletAd.AdView) template.getOriginNativeAdData()).close();
        // For both exposure and click, the ad's own interaction listener hears first and the host
        // event follows.
        assertEvents("adRenderSuccess", "adExposed", "nativeAdShow", "adClicked", "nativeAdClick", "adClosed");
    }

    @Test
    public void missingActivityOrPlacementFailsTheLoad() {
        // Columns: adapter, activity (null means missing), server map, expected error code. A null
        // activity fails every kind with LOAD; an empty placement gives NO_PLACEMENT except for
        // the banner.
        Object[][] cases = {
                {new OpBannerAdapter(), null, server("b1"), LOAD},
                {new OpBannerAdapter(), activity, server(""), LOAD},
                {new OpRewardAdAdapter(), null, server("r1"), LOAD},
                {new OpRewardAdAdapter(), activity, server(""), NO_PLACEMENT},
                {new OpSplashAdAdapter(), null, server("s1"), LOAD},
                {new OpSplashAdAdapter(), activity, server(""), NO_PLACEMENT},
                {new OpInterstitialAdapter(), null, server("i1"), LOAD},
                {new OpInterstitialAdapter(), activity, server(""), NO_PLACEMENT},
                {new OpInterstitialAdapter(), activity, server("", "interstitialType", 2), NO_PLACEMENT},
                {new OpNativeAdapter(), null, server("n1"), LOAD},
                {new OpNativeAdapter(), activity, server(""), NO_PLACEMENT},
                {new OpNativeAdapter(), activity, server("", "renderType", 2), NO_PLACEMENT},
        };
        for (Object[] c : cases) {
            events.clear();
            args.clear();
            // Bidding type 0, so the only event expected is loadFail.
            loaded((WMCustomAdapterBase) c[0], 0, (Activity) c[1], (Map<String, Object>) c[2]);
            // Labels each assertion failure with the adapter class and its map.
            String name = c[0].getClass().getSimpleName() + " " + c[2];
            assertEquals(name, Arrays.asList("loadFail"), events);
            assertEquals(name, c[3], ((WMAdapterError) args.get(0)[0]).getErrorCode());
        }
    }

    @Test
    public void eachLoadShowsOnce() {
        // Bidding type 0, so the events begin with loadSuccess and no bidding event comes first.
        OpSplashAdAdapter splash = loaded(new OpSplashAdAdapter(), 0, server("s1"));
        splash.showAd(activity, new FrameLayout(activity), new HashMap<>());
        // The second showAd runs before the looper has run the first, yet it already fails with
        // PLAY, so one load allows one show. The error is recorded before the first show's
        // splashAdShow, which arrives only after idle.
        splash.showAd(activity, new FrameLayout(activity), new HashMap<>());
        idle();
        assertFalse(splash.isReady());
        assertEquals(Arrays.asList("loadSuccess", "splashAdShowError", "splashAdShow"), events);
        // Index 1 is splashAdShowError, whose first argument carries the PLAY code.
        assertEquals(PLAY, ((WMAdapterError) args.get(1)[0]).getErrorCode());

        // Only events is cleared; args keeps growing but is not read again in this test.
        events.clear();
        OpRewardAdAdapter reward = loaded(new OpRewardAdAdapter(), 0, server("r1"));
        reward.showAd(activity, new HashMap<>(), new HashMap<>());
        reward.showAd(activity, new HashMap<>(), new HashMap<>());
        idle();
        assertEquals(Arrays.asList("loadSuccess", "videoAdPlayError", "videoAdShow"), events);

        OpInterstitialAdapter interstitial = loaded(new OpInterstitialAdapter(), 0, server("i1"));
        assertTrue(interstitial.isReady());
        interstitial.showAd(activity, new HashMap<>(), new HashMap<>());
        // Readiness drops as soon as showAd returns, without any idle.
        assertFalse(interstitial.isReady());
    }

    @Test
    public void rewardVideoReportsOneClosePerShow() {
        OpRewardAdAdapter reward = loaded(new OpRewardAdAdapter(), 0, server("r1"));
        reward.showAd(activity, new HashMap<>(), new HashMap<>());
        idle();
        RewardVideoAd ad = shown();
        ad.close();
        // Closing the landing page after the ad has closed adds no second close.
        ad.closeLandingPage();
        assertEquals(1, count("videoAdClosed"));
        ad.openLandingPage();
        ad.closeLandingPage();
        assertEquals(1, count("videoAdClosed"));

        // Reloading the same adapter and showing again gives a new show its own close, so the
        // total becomes 2.
        reward.loadAd(activity, new HashMap<>(), server("r1"));
        idle();
        reward.showAd(activity, new HashMap<>(), new HashMap<>());
        idle();
        ((RewardVideoAd) shown()).close();
        assertEquals(2, count("videoAdClosed"));
    }

    @Test
    public void bidResultsReachTheSdk() {
        OpBannerAdapter banner = loaded(new OpBannerAdapter(), 1, server("b1"));
        banner.notifyBiddingResult(true, "150", null);
        // A win with "150" is passed to the ad as "win:150".
        assertEquals("win:150", ((StandInAd) banner.getBannerView().getTag()).getRankNotice());

        OpRewardAdAdapter reward = loaded(new OpRewardAdAdapter(), 1, server("r1"));
        reward.showAd(activity, new HashMap<>(), new HashMap<>());
        idle();
        // A loss at "12.9" becomes "loss:1:other:12": the price is cut to the integer 12, not
        // rounded to 13.
        reward.notifyBiddingResult(false, "12.9", null);
        assertEquals("loss:1:other:12", ((StandInAd) shown()).getRankNotice());

        // Clearing args first makes index 1 the loadSuccess list of this native load.
        args.clear();
        // Two template ads, priced 10 and 20.
        StandInAd.setECPM("t1", 10, 20);
        OpNativeAdapter nativeAd = loaded(new OpNativeAdapter(), 1, server("t1", "renderType", 2));
        nativeAd.notifyBiddingResult(false, "300", null);
        List<WMNativeAdData> ads = (List<WMNativeAdData>) args.get(1)[0];
        assertEquals("loss:1:other:300", ((StandInAd) ads.get(0).getOriginNativeAdData()).getRankNotice());
        // Only the first ad in the list receives the loss notice; the second keeps none.
        assertNull(((StandInAd) ads.get(1).getOriginNativeAdData()).getRankNotice());

        OpInterstitialAdapter interstitial = loaded(new OpInterstitialAdapter(), 1, server("i1", "interstitialType", 2));
        interstitial.showAd(activity, new HashMap<>(), new HashMap<>());
        idle();
        interstitial.notifyBiddingResult(true, "70", null);
        assertEquals("win:70", ((StandInAd) shown()).getRankNotice());
    }

    private <T extends WMCustomAdapterBase> T host(T adapter, int biddingType) {
        // Bidding type 1 produces the loadBiddingSuccess and BidPrice events; 0 omits them.
        adapter.setBiddingType(biddingType);
        adapter.setEventListener(listener);
        return adapter;
    }

    private <T extends WMCustomAdapterBase> T loaded(T adapter, int biddingType, Map<String, Object> server) {
        return loaded(adapter, biddingType, activity, server);
    }

    /** Loads as the host does and lets the SDK answer. */
    private <T extends WMCustomAdapterBase> T loaded(T adapter, int biddingType, Activity activity, Map<String, Object> server) {
        host(adapter, biddingType);
        Map<String, Object> local = new HashMap<>();
        // The load calls are dispatched per class because the signatures differ: the splash also
        // takes a container. That container is always built from the test's own activity, because
        // the activity argument may be null.
        if (adapter instanceof OpSplashAdAdapter) {
            ((OpSplashAdAdapter) adapter).loadAd(activity, new FrameLayout(this.activity), local, server);
        } else if (adapter instanceof OpBannerAdapter) {
            ((OpBannerAdapter) adapter).loadAd(activity, local, server);
        } else if (adapter instanceof OpRewardAdAdapter) {
            ((OpRewardAdAdapter) adapter).loadAd(activity, local, server);
        } else if (adapter instanceof OpInterstitialAdapter) {
            ((OpInterstitialAdapter) adapter).loadAd(activity, local, server);
        } else {
            ((OpNativeAdapter) adapter).loadAd(activity, local, server);
        }
        // Lets the SDK's load callbacks arrive before the adapter is returned.
        idle();
        return adapter;
    }

    /**
     * keyValues alternates keys and values; an odd count throws. For example, server("i1",
     * "interstitialType", 2) yields {placementId=i1, interstitialType=2}.
     */
    private static Map<String, Object> server(String placementId, Object... keyValues) {
        Map<String, Object> server = new HashMap<>();
        server.put("placementId", placementId);
        for (int i = 0; i < keyValues.length; i += 2) {
            server.put((String) keyValues[i], keyValues[i + 1]);
        }
        return server;
    }

    private void assertLoadedAt(String price) {
        // Requires a bidding load. The price is the string inside the first event's BidPrice.
        assertEquals(Arrays.asList("loadBiddingSuccess", "loadSuccess"), events.subList(0, 2));
        assertEquals(price, ((BidPrice) args.get(0)[0]).getPrice());
    }

    /** The events after the two load events. */
    private void assertEvents(String... expected) {
        // Skips the two load events, so it assumes bidding type 1.
        assertEquals(Arrays.asList(expected), events.subList(2, events.size()));
    }

    private WMNativeAdData firstAd() {
        // The list is the first argument of loadSuccess, which is index 1 only after a bidding
        // load.
        return ((List<WMNativeAdData>) args.get(1)[0]).get(0);
    }

    private int count(String event) {
        int n = 0;
        for (String e : events) {
            if (e.equals(event)) {
                n++;
            }
        }
        return n;
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The ad shown over the activity: the stand-in tags its placeholder with the ad. */
    @SuppressWarnings("unchecked")
    private <T> T shown() {
        ViewGroup content = content();
        // The unchecked cast fails at the caller if the tag is not of the expected type.
        return (T) content.getChildAt(content.getChildCount() - 1).getTag();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
