// Stand-in for TapTap's ad SDK: one feed ad, drawn by the app (self-render: getAdView and
// registerViewForInteraction) or by the ad itself (express: render, a picture with a close "×").
// It reports exposure once its view is in a window; clicks and closes come only from the views.
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class TapFeedAd extends TapAdBase {

    private static final int ERROR_RENDER = 500;

    public interface AdInteractionListener {
        void onAdShow(TapFeedAd ad);

        void onAdValidView(TapFeedAd ad);

        void onDistinctAdShow(TapFeedAd ad);

        void onAdClicked(View view, TapFeedAd ad);

        void onAdCreativeClick(View view, TapFeedAd ad);
    }

    public interface ExpressRenderListener {
        void onAdShow(View view);

        void onAdValidShow(View view);

        void onAdClicked(View view);

        void onAdClosed(View view);

        void onRenderSuccess(View view);

        void onRenderFail(View view, TapFeedAd ad, int code, String message);
    }

    public interface VideoAdListener {
        void onVideoStart(TapFeedAd ad);

        void onVideoPause(TapFeedAd ad);

        void onVideoPrepared(TapFeedAd ad);

        void onVideoError(TapFeedAd ad, int code, String message);

        void onVideoVolumeOpen(TapFeedAd ad);

        void onVideoVolumeClose(TapFeedAd ad);
    }

    private final Context context;
    private final ComplianceInfo app;
    private View adView;
    private FrameLayout expressView;
    private ExpressRenderListener expressRenderListener;
    private VideoAdListener videoAdListener;
    private final List<TapAppDownloadListener> downloadListeners = new ArrayList<>();
    private boolean distinctShown;

    TapFeedAd(Context context, Object bidPrice, ComplianceInfo app) {
        super(bidPrice);
        this.context = context;
        this.app = app;
    }

    /**
     * A fixed title here, where the SDK gives the loaded ad's own title; getDescription and
     * getIconUrl are fixed the same way.
     */
    public String getTitle() {
        return "ad";
    }

    public String getDescription() {
        return "placeholder ad";
    }

    public String getIconUrl() {
        return "";
    }

    /**
     * 2: a media ad, whose picture is its own view (getAdView). The placeholder has no image files,
     * so the image list is empty.
     */
    public int getImageMode() {
        return 2;
    }

    public List<ImageInfo> getImageInfoList() {
        return new ArrayList<>();
    }

    /**
     * 2 for an app-download ad, 1 for a link ad.
     */
    public int getInteractionType() {
        return app != null ? 2 : 1;
    }

    public ComplianceInfo getComplianceInfo() {
        return app;
    }

    public View getAdView() {
        if (adView == null && context != null) {
            adView = label(context, "ad", Color.rgb(0xBB, 0xDE, 0xFB), Color.rgb(0x0D, 0x47, 0xA1), null);
        }
        return adView;
    }

    /**
     * Clicks on clickViews and creativeViews are reported to the listener; exposure is reported
     * once the container is in a window. The three optional views are not used here.
     */
    public void registerViewForInteraction(Activity activity, ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, View optionalView1, View optionalView2,
                                           View optionalView3, final AdInteractionListener listener) {
        if (clickViews != null) {
            for (View view : clickViews) {
                view.setOnClickListener(v -> listener.onAdClicked(v, this));
            }
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
            }
        }
        if (container != null) {
            whenShown(container, () -> {
                listener.onAdShow(this);
                listener.onAdValidView(this);
                if (!distinctShown) {
                    distinctShown = true;
                    listener.onDistinctAdShow(this);
                }
            });
        }
    }

    public void setExpressRenderListener(ExpressRenderListener listener) {
        expressRenderListener = listener;
    }

    public void setVideoAdListener(VideoAdListener listener) {
        videoAdListener = listener;
    }

    /**
     * Every listener set stays with the ad and hears the download events.
     */
    public void setDownloadListener(TapAppDownloadListener listener) {
        downloadListeners.add(listener);
    }

    /**
     * The download listeners set on the ad, for a run to send the events of a download to.
     */
    public List<TapAppDownloadListener> getDownloadListeners() {
        return downloadListeners;
    }

    /**
     * Draws the express view at the option's size and reports it later; a disposed ad fails.
     */
    public void render(final FeedOption option) {
        handler.post(() -> {
            if (expressRenderListener == null) {
                return;
            }
            if (disposed) {
                expressRenderListener.onRenderFail(null, this, ERROR_RENDER, "ad is disposed");
                return;
            }
            if (expressView == null) {
                expressView = new FrameLayout(context);
                expressView.addView(label(context, "ad", Color.rgb(0xC8, 0xE6, 0xC9), Color.rgb(0x1B, 0x5E, 0x20),
                        v -> expressRenderListener.onAdClicked(expressView)));
                expressView.addView(label(context, "\u00d7", Color.WHITE, Color.BLACK,
                        v -> expressRenderListener.onAdClosed(expressView)),
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                whenShown(expressView, () -> {
                    expressRenderListener.onAdShow(expressView);
                    expressRenderListener.onAdValidShow(expressView);
                });
            }
            expressView.setLayoutParams(new ViewGroup.LayoutParams(option.getExpressWidth(), option.getExpressHeight()));
            expressRenderListener.onRenderSuccess(expressView);
        });
    }

    /**
     * Only reports a start to the video listener, if one is set; no video plays, since the
     * placeholder has none, and stopVideoPlay likewise only reports a pause.
     */
    public void startVideoPlay() {
        if (videoAdListener != null) {
            videoAdListener.onVideoStart(this);
        }
    }

    public void stopVideoPlay() {
        if (videoAdListener != null) {
            videoAdListener.onVideoPause(this);
        }
    }
}
