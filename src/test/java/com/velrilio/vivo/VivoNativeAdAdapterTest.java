/*
 * Checks VivoNativeAdAdapter under Robolectric in both self-render and express mode: loading with
 * bidding, showing, clicking, closing, destroying, passing bid results on, and how express size
 * and autoplay policy come from the extras. load builds the server extras and asks for three ads
 * with bidding type 1. It records each event name in events and its first argument in last, then
 * idles the main looper so posted callbacks have arrived when it returns. ad reads the list from
 * the last loadSuccess, and listen attaches listeners and clears events. tearDown restores the
 * static prices the tests change on the two SDK ad classes.
 */
package com.velrilio.vivo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;
import com.vivo.ad.nativead.NativeResponse;
import com.vivo.mobilead.nativead.VivoNativeAd;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VivoNativeAdAdapterTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Only the newest first argument per event name is kept, so after a second load ad reads the
     * new list.
     */
    private final Map<String, Object> last = new HashMap<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // "p1" goes back to having no prices and "e1" back to 0, so a price one test sets cannot
        // become another test's bid.
        VivoNativeAd.setPrices("p1");
        UnifiedVivoNativeExpressAd.setPrice("e1", 0);
    }

    private VivoNativeAdAdapter load(String id, String renderType, Map<String, Object> local, Object policy) {
        Map<String, Object> server = new HashMap<>();
        server.put("placementId", id);
        server.put("renderType", renderType);
        // Put even when null, so in the default cases the adapter sees the key with no value.
        server.put("autoPlayPolicy", policy);
        VivoNativeAdAdapter a = new VivoNativeAdAdapter();
        a.setBiddingType(1);
        // Three ads are requested; the self-render load delivers all three.
        a.setAdCount(3);
        a.setEventListener((event, args) -> {
            events.add(event);
            last.put(event, args.length > 0 ? args[0] : null);
        });
        a.loadAd(activity, local, server);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @SuppressWarnings("unchecked")
    private WMNativeAdData ad(int i) {
        return ((List<WMNativeAdData>) last.get("loadSuccess")).get(i);
    }

    private void listen(WMNativeAdData ad) {
        ad.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
            public void onADExposed(AdInfo i) { events.add("exposed"); }
            public void onADClicked(AdInfo i) { events.add("clicked"); }
            public void onADRenderSuccess(AdInfo i, View v, float w, float h) { events.add("rendered"); }
            public void onADError(AdInfo i, WindMillError e) { events.add("error"); }
        });
        ad.setDislikeInteractionCallback(activity, (position, value, enforce) -> events.add("closed"));
        // Clearing here leaves only the events caused after listening.
        events.clear();
    }

    @Test
    public void selfRenderAndExpressLoadShowClickCloseOrFail() {
        // Per-ad prices for "p1" are 0, 30 and 50.
        VivoNativeAd.setPrices("p1", 0, 30, 50);
        VivoNativeAdAdapter adapter = load("p1", null, null, null);
        assertEquals(Arrays.asList("loadBiddingSuccess", "loadSuccess"), events);
        assertEquals("30", ((BidPrice) last.get("loadBiddingSuccess")).getPrice()); // first non-zero price
        assertEquals(3, ((List<?>) last.get("loadSuccess")).size());

        WMNativeAdData ad = ad(1);
        listen(ad);
        WMNativeAdContainer container = new WMNativeAdContainer(activity);
        TextView[] views = new TextView[2];
        ad.connectAdToView(activity, container, new WMNativeAdRender<WMNativeAdData>() {
            public View createView(Context c, int type) {
                LinearLayout root = new LinearLayout(c);
                root.addView(views[0] = new TextView(c));
                root.addView(views[1] = new TextView(c));
                return root;
            }
            public void renderAdView(View v, WMNativeAdData d) {
                // views[0] is the clickable view and views[1] the close view; no creative views
                // are given.
                d.bindViewForInteraction(activity, v, Collections.singletonList(views[0]), null, views[1]);
            }
        });
        // The rendered root goes straight into container, so views[0] sits two levels below it.
        assertSame(container, views[0].getParent().getParent());
        activity.setContentView(container);
        // Exposure is checked only after the container is the content view and the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        views[0].performClick();
        views[1].performClick();
        assertEquals(Arrays.asList("exposed", "nativeAdShow", "clicked", "nativeAdClick", "closed"), events);
        // nativeAdShow carries the shown ad as its first argument.
        assertSame(ad, last.get("nativeAdShow"));
        assertTrue(adapter.isReady());
        adapter.destroyAd();
        assertFalse(adapter.isReady());

        // The express price for "e1" is 40, and the bid reports it.
        UnifiedVivoNativeExpressAd.setPrice("e1", 40);
        events.clear();
        adapter = load("e1", "express", null, null);
        assertEquals(Arrays.asList("loadBiddingSuccess", "loadSuccess"), events);
        assertEquals("40", ((BidPrice) last.get("loadBiddingSuccess")).getPrice());
        ad = ad(0);
        listen(ad);
        // The express ad is rendered before its view is added, so rendered comes first in the
        // events.
        ad.render();
        container.removeAllViews();
        container.addView(ad.getExpressAdView());
        shadowOf(Looper.getMainLooper()).idle();
        ad.getExpressAdView().performClick();
        ((VivoNativeExpressView) ad.getExpressAdView()).close();
        assertEquals(Arrays.asList("rendered", "exposed", "nativeAdShow", "clicked", "nativeAdClick", "closed"), events);
        assertTrue(adapter.isReady());
        adapter.destroyAd();
        assertFalse(adapter.isReady());

        // An empty placement id fails in both modes with 402 and no bidding event, and the adapter
        // is not ready.
        for (String renderType : new String[] {null, "express"}) {
            events.clear();
            assertFalse(load("", renderType, null, null).isReady());
            assertEquals(Collections.singletonList("loadFail"), events);
            WMAdapterError error = (WMAdapterError) last.get("loadFail");
            assertEquals(402, error.getErrorCode());
            assertEquals("position id is empty", error.getMessage());
        }
    }

    @Test
    public void bidNoticesSendTheTruncatedPriceToEveryAd() {
        VivoNativeAdAdapter a = load("p1", null, null, null);
        // Prices are cut to whole numbers, not rounded: 12.9 gives 12 and 7.5 gives 7 on each of
        // the three responses, and for express 8.99 gives 8 and 3.1 gives 3.
        a.notifyBiddingResult(true, "12.9", null);
        a.notifyBiddingResult(false, "7.5", null);
        for (int i = 0; i < 3; i++) {
            NativeResponse response = (NativeResponse) ad(i).getOriginNativeAdData();
            assertEquals(12, (int) response.getNotifiedWinPrice());
            assertEquals(7, (int) response.getNotifiedLossPrice());
        }
        a = load("e1", "express", null, null);
        a.notifyBiddingResult(true, "8.99", null);
        a.notifyBiddingResult(false, "3.1", null);
        VivoNativeExpressView view = (VivoNativeExpressView) ad(0).getExpressAdView();
        assertEquals(8, (int) view.getNotifiedWinPrice());
        assertEquals(3, (int) view.getNotifiedLossPrice());
    }

    /**
     * Loads one express ad with the given local size and policy and returns the AdParams its view
     * was built from.
     */
    private AdParams params(Object width, Object height, Object policy) {
        Map<String, Object> local = new HashMap<>();
        local.put("ad_key_width", width);
        local.put("ad_key_height", height);
        load("e1", "express", local, policy);
        return ((VivoNativeExpressView) ad(0).getExpressAdView()).getAdParams();
    }

    private static void assertSize(int width, int height, AdParams params) {
        assertEquals(width, params.getNativeExpressWidth());
        assertEquals(height, params.getNativeExpressHeight());
    }

    @Test
    public void expressSizeDefaults() {
        load("e1", "express", null, null);
        // With no size, or a size of 0 by 0, width is 340 and height 0. "300" as a String and 200L
        // as a Long are read like the ints 300 and 200.
        assertSize(340, 0, ((VivoNativeExpressView) ad(0).getExpressAdView()).getAdParams());
        assertSize(340, 0, params(0, 0, null));
        assertSize(300, 200, params(300, 200, null));
        assertSize(300, 200, params("300", 200L, null));
    }

    @Test
    public void autoPlayPolicyMapping() {
        // Only upper-case names map: WIFI and NEVER both give 2, ALWAYS gives 1, and lower-case
        // "wifi" falls back to 0.
        assertEquals(2, params(null, null, "WIFI").getVideoPolicy());
        assertEquals(1, params(null, null, "ALWAYS").getVideoPolicy());
        assertEquals(2, params(null, null, "NEVER").getVideoPolicy());
        assertEquals(0, params(null, null, "wifi").getVideoPolicy());
        events.clear();
        // A policy that is not a String, here Integer 1, fails the load with 1001.
        load("e1", "express", null, 1);
        assertEquals(Collections.singletonList("loadFail"), events);
        assertEquals(1001, ((WMAdapterError) last.get("loadFail")).getErrorCode());
    }
}
