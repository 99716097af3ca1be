// Stand-in for the HeyTap mobile ad SDK: template native ad loader.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.StandInAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one template ad per ECPM set for the placement (StandInAd.setECPM; one ad when none is
 * set). Each ad renders into a placeholder view of the asked size.
 */
public class NativeTempletAd {

    private final Context context;
    private final String placementId;
    private final NativeAdSize size;
    private final INativeTempletAdListener listener;
    private boolean destroyed;

    public NativeTempletAd(Context context, String placementId, NativeAdSize size, INativeTempletAdListener listener) {
        this.context = StandInAd.requireContext(context);
        this.placementId = placementId;
        this.size = size;
        this.listener = listener;
    }

    /**
     * No request leaves the device here, so only an empty placement id fails; the SDK can also
     * fail for no fill or a network error.
     */
    public void loadAd() {
        AdView.answer(this);
    }

    public void destroyAd() {
        destroyed = true;
    }

    /**
     * One loaded ad. render() makes its view; the view reports the show once it is on screen; a
     * click on it, or click(), reports a click; close() is the person closing it.
     */
    public static class AdView extends StandInAd implements INativeTempletAdView {

        private final NativeTempletAd loader;
        private View adView;

        AdView(NativeTempletAd loader, int ecpm) {
            super(loader.placementId, ecpm);
            this.loader = loader;
        }

        static void answer(final NativeTempletAd loader) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (loader.destroyed || loader.listener == null) {
                        return;
                    }
                    if (!hasPlacement(loader.placementId)) {
                        loader.listener.onAdFailed(new NativeAdError(CODE_NO_PLACEMENT, MSG_NO_PLACEMENT));
                        return;
                    }
                    List<INativeTempletAdView> list = new ArrayList<>();
                    for (int ecpm : ecpmsOf(loader.placementId)) {
                        list.add(new AdView(loader, ecpm));
                    }
                    loader.listener.onAdSuccess(list);
                }
            });
        }

        /** The rendered view; null until render() answers. */
        @Override
        public View getAdView() {
            return adView;
        }

        /** Answers on the main looper: render success, or render failure once destroyed. */
        @Override
        public void render() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed || loader.destroyed) {
                        loader.listener.onRenderFailed(new NativeAdError(CODE_DESTROYED, MSG_DESTROYED), AdView.this);
                        return;
                    }
                    adView = placeholder(loader.context);
                    float density = loader.context.getResources().getDisplayMetrics().density;
                    int width = loader.size != null && loader.size.getWidthInDp() > 0 ? Math.round(loader.size.getWidthInDp() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
                    int height = loader.size != null && loader.size.getHeightInDp() > 0 ? Math.round(loader.size.getHeightInDp() * density) : ViewGroup.LayoutParams.WRAP_CONTENT;
                    adView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                    adView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            click();
                        }
                    });
                    onAttached(adView, new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                loader.listener.onAdShow(AdView.this);
                            }
                        }
                    });
                    loader.listener.onRenderSuccess(AdView.this);
                }
            });
        }

        @Override
        public void click() {
            if (!destroyed && adView != null) {
                loader.listener.onAdClick(this);
            }
        }

        /** The person closes the ad. */
        public void close() {
            if (!destroyed && adView != null) {
                loader.listener.onAdClose(this);
            }
        }

        @Override
        public void destroy() {
            destroyAd();
            adView = null;
        }
    }
}
