/*
 * Drives each ad adapter through host(), which sets bidding type, user, channel and a printing
 * listener, and then through a helper for its format. The helper loads the adapter, runs the main
 * looper so callbacks land, and shows or attaches the result in the activity's content view.
 * Native ads reach nativeAds only through the printer: when a listener event carries a List, the
 * printer keeps it in loaded, and nativeAds renders whatever that list holds after the load. Every
 * step that posts work is followed by idle(), so the printed order follows the call order in
 * run().
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.heytap.msp.mobad.api.StandInAd;
import com.tapsdk.tapad.TapAdManager;
import com.velrilio.oppo.OpAdapterProxy;
import com.velrilio.oppo.OpBannerAdapter;
import com.velrilio.oppo.OpInterstitialAdapter;
import com.velrilio.oppo.OpNativeAdapter;
import com.velrilio.oppo.OpRewardAdAdapter;
import com.velrilio.oppo.OpSplashAdAdapter;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.custom.WMCustomAdapterBase;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.custom.WMCustomEventListener;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;
import com.velrilio.taptap.TpNSAdapter;
import com.velrilio.taptap.TpNativeAdapter;
import com.velrilio.taptap.TpRewardVideoAdapter;
import com.velrilio.taptap.TpSplashAdapter;
import com.velrilio.vivo.VivoNativeAdAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad adapters driven the way the mediation host drives them: each entry adapter is
 * made, given its host values and extras, loaded, shown in the activity; each event the host gets is
 * printed as "adapter event args". Run: mvn -q test -Dtest=AdaptersExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample {

    /**
     * Built in run() before any helper is called; every helper loads and shows into it.
     */
    private Activity activity;
    /**
     * The activity's content frame; banners, splash containers and native boxes are all added here
     * and never removed.
     */
    private ViewGroup content;
    /**
     * Shared by printer and nativeAds: the printer replaces it with a copy of any List an event
     * carries, and nativeAds clears it before each load, so only the ads of the current load are
     * rendered.
     */
    private List<WMNativeAdData> loaded = new ArrayList<>();

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so views can be added to
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);

        // HeyTap. Bidding on the banner: the price comes before loadSuccess.
        OpAdapterProxy proxy = new OpAdapterProxy();
        // The proxy gets its listener before initializeADN, so the init event is printed.
        proxy.setEventListener(printer("OpAdapterProxy"));
        proxy.initializeADN(activity, Map.of("appId", "op-app"));
        // Set before the banner loads, so the bid price is known when the load completes; 150
        // matches the price later passed to notifyBiddingResult.
        StandInAd.setECPM("op-banner", 150);
        // Bidding type 1 here, while the other adapters in this group use 0.
        OpBannerAdapter banner = banner(host(new OpBannerAdapter(), 1), "op-banner");
        banner.getBannerView().performClick(); // the one person action: a click on the banner
        // Reported after the load and the click, as a host would once the auction is decided.
        banner.notifyBiddingResult(true, "150", Map.of());
        reward(host(new OpRewardAdAdapter(), 0), Map.of("placementId", "op-reward"));
        splash(host(new OpSplashAdAdapter(), 0), Map.of("placementId", "op-splash"));
        interstitial(host(new OpInterstitialAdapter(), 0), Map.of("placementId", "op-inter"));
        // Only interstitialType 2 differs from the call above, so the two output blocks can be
        // compared.
        interstitial(host(new OpInterstitialAdapter(), 0), Map.of("placementId", "op-inter-video", "interstitialType", 2));
        nativeAds(host(new OpNativeAdapter(), 0), Map.of("placementId", "op-native"));
        // renderType 2 is the only change from the call above.
        nativeAds(host(new OpNativeAdapter(), 0), Map.of("placementId", "op-templet", "renderType", 2));
        nativeAds(host(new OpNativeAdapter(), 0), Map.of("placementId", "")); // no placement: load failure

        // TapTap (space ids are numbers). Bidding type 1 loads express ads with their bid price.
        nativeAds(host(new TpNativeAdapter(), 0), Map.of("placementId", "1001"));
        // Set before the type-1 load of space 1002, so that load can report price 88.
        TapAdManager.get().setBidPrices(1002, 88);
        nativeAds(host(new TpNativeAdapter(), 1), Map.of("placementId", "1002"));
        splash(host(new TpNSAdapter(), 0), Map.of("placementId", "1003"));
        reward(host(new TpRewardVideoAdapter(), 0), Map.of("placementId", "1004"));
        splash(host(new TpSplashAdapter(), 0), Map.of("placementId", "1005"));

        // vivo: self-render and express.
        nativeAds(host(new VivoNativeAdAdapter(), 0), Map.of("placementId", "vivo-native"));
        // Here renderType is the string "express", unlike the number 2 given to OpNativeAdapter.
        nativeAds(host(new VivoNativeAdAdapter(), 0), Map.of("placementId", "vivo-express", "renderType", "express"));
    }

    /** The host values every adapter gets, and the listener that prints what the host hears. */
    private <T extends WMCustomAdapterBase> T host(T adapter, int biddingType) {
        // Every adapter gets the same user "u1" and channel 7; only the bidding type varies
        // between calls.
        adapter.setBiddingType(biddingType);
        adapter.setUserId("u1");
        adapter.setChannelId(7);
        // Named by simple class name, so output lines start with, for example, "OpBannerAdapter".
        adapter.setEventListener(printer(adapter.getClass().getSimpleName()));
        return adapter;
    }

    private WMCustomEventListener printer(String name) {
        // Builds one line per event: the name, the event, then each argument as text.
        return (event, args) -> {
            StringBuilder line = new StringBuilder(name).append(' ').append(event);
            for (Object arg : args) {
                String text = String.valueOf(arg);
                // A List argument is taken as the native ads of a load. It is copied into loaded
                // for nativeAds and printed only as its size; for example, three ads print "3
                // ads".
                if (arg instanceof List) {
                    loaded = new ArrayList<>((List<WMNativeAdData>) arg);
                    text = loaded.size() + " ads";
                }
                // Text containing '@' is printed as the argument's simple class name instead,
                // because default Object.toString output has the form Class@hash and the hash
                // changes between runs.
                line.append(' ').append(text.contains("@") ? arg.getClass().getSimpleName() : text);
            }
            System.out.println(line);
        };
    }

    private Map<String, Object> local() {
        // A fresh mutable copy on each call, since Map.of is immutable and each adapter gets its
        // own map: width 600 and height 400.
        return new HashMap<>(Map.of("ad_key_width", 600, "ad_key_height", 400));
    }

    private void idle() {
        // Runs the tasks queued on the main looper, so callbacks the adapters posted are delivered
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends WMCustomBannerAdapter> T banner(T adapter, String placementId) {
        // The banner placement goes in the server map under placementId, the same key the other
        // helpers use.
        adapter.loadAd(activity, local(), Map.of("placementId", placementId));
        idle();
        // Attached after the load's callbacks have run, then idled again so anything posted on
        // attach also runs.
        content.addView(adapter.getBannerView());
        idle();
        return adapter;
    }

    private void reward(WMCustomRewardAdapter adapter, Map<String, Object> server) {
        adapter.loadAd(activity, local(), server);
        idle();
        // Shown with empty maps; load and show are each followed by idle(), so their events print
        // in order.
        adapter.showAd(activity, new HashMap<>(), new HashMap<>());
        idle();
    }

    private void interstitial(WMCustomInterstitialAdapter adapter, Map<String, Object> server) {
        adapter.loadAd(activity, local(), server);
        idle();
        // Same sequence as reward(), typed for interstitial adapters.
        adapter.showAd(activity, new HashMap<>(), new HashMap<>());
        idle();
    }

    private void splash(WMCustomSplashAdapter adapter, Map<String, Object> server) {
        // A new container for each splash, attached to content before loading, since the adapter
        // receives it both at load and at show.
        FrameLayout container = new FrameLayout(activity);
        content.addView(container);
        adapter.loadAd(activity, container, local(), server);
        idle();
        adapter.showAd(activity, container, new HashMap<>());
        idle();
    }

    private void nativeAds(WMCustomNativeAdapter adapter, Map<String, Object> server) {
        // Captured for the render and error lines that the per-ad listener prints.
        final String name = adapter.getClass().getSimpleName();
        // Cleared so that a load reporting no list renders nothing, rather than the previous
        // adapter's ads.
        loaded.clear();
        adapter.loadAd(activity, local(), server);
        idle();
        // Iterates the list the printer stored during this load.
        for (WMNativeAdData ad : loaded) {
            // Each ad gets its own container in content.
            WMNativeAdContainer box = new WMNativeAdContainer(activity);
            content.addView(box);
            ad.setInteractionListener(new WMNativeAdData.NativeAdInteractionListener() {
                public void onADExposed(AdInfo info) {
                }

                public void onADClicked(AdInfo info) {
                }

                public void onADRenderSuccess(AdInfo info, View view, float width, float height) {
                    System.out.println(name + " (ad) renderSuccess " + width + "x" + height);
                }

                public void onADError(AdInfo info, WindMillError error) {
                    System.out.println(name + " (ad) error " + error.getMessage());
                }
            });
            // A dislike clears only this ad's box; the box itself stays in content.
            ad.setDislikeInteractionCallback(activity, (position, value, enforce) -> box.removeAllViews());
            // Express ads render themselves: render() then idle() lets the render callback run
            // before the express view is added. Self-render ads are instead bound into the host
            // layout from RENDER.
            if (ad.isExpressAd()) {
                ad.render();
                idle();
                box.addView(ad.getExpressAdView());
            } else {
                ad.connectAdToView(activity, box, RENDER);
            }
            // Runs whatever the binding or adding posted, before the next ad.
            idle();
        }
    }

    /** The host's own layout for self-render ads: a title, an image and a media slot. */
    private static final WMNativeAdRender<WMNativeAdData> RENDER = new WMNativeAdRender<WMNativeAdData>() {
        // Child order is fixed: title at 0, image at 1, media slot at 2. renderAdView reads
        // children by these indexes, so both methods must change together.
        public View createView(Context context, int adPatternType) {
            LinearLayout root = new LinearLayout(context);
            root.addView(new TextView(context));
            root.addView(new ImageView(context));
            root.addView(new FrameLayout(context));
            return root;
        }

        public void renderAdView(View view, WMNativeAdData ad) {
            ViewGroup root = (ViewGroup) view;
            TextView title = (TextView) root.getChildAt(0);
            title.setText(ad.getTitle());
            Context context = view.getContext();
            ad.bindImageViews(context, new ArrayList<>(List.of((ImageView) root.getChildAt(1))), 0);
            ad.bindMediaView(context, (ViewGroup) root.getChildAt(2));
            // The root and a list holding only the title are passed for interaction binding, with
            // an empty list and null for the remaining arguments.
            ad.bindViewForInteraction(context, root, new ArrayList<>(List.of(title)), new ArrayList<>(), null);
        }
    };
}
