/*
 * Wraps one TapTap feed ad as a template ("express") native ad for the mediation SDK: the network
 * draws the ad view itself, so the text, image and logo getters return empty values. The
 * constructor turns extras and options into a pixel size and an autoplay policy. render()
 * registers render callbacks and then asks the feed ad to render with those settings. On success
 * the produced view goes into a FrameLayout, which getExpressAdView returns from construction on.
 * Render, click, exposure and close events are forwarded to the interaction listener, the dislike
 * callback and the custom adapter, which are read when each event arrives; setDownloadListener and
 * setMediaListener adapt the feed ad's download and video callbacks, and destroy disposes the feed
 * ad.
 */
package com.velrilio.taptap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAppDownloadListener;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.VideoOption;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.base.WMBidUtil;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMImage;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class TapExpressNativeAd extends WMNativeAdData {
    /**
     * Keyed by feed ad so each ad has one current download listener; weak keys do not keep an ad
     * alive through this map. Older listener instances compare themselves against the entry and
     * stop forwarding once replaced.
     */
    private Map<TapFeedAd, TapAppDownloadListener> downloadListeners = new WeakHashMap<>();
    private TapAdNative tapAdNative;
    private TapFeedAd feedAd;
    /**
     * Created empty in the constructor and handed out by getExpressAdView before rendering; its
     * child is filled in only by onRenderSuccess.
     */
    private FrameLayout expressContainer;
    /**
     * Alias of this so the anonymous listener classes below can pass the ad object itself to the
     * adapter and listener callbacks.
     */
    private WMNativeAdData adData = this;

    private WMCustomNativeAdapter customAdapter;

    private NativeAdInteractionListener interactionListener;
    private DislikeInteractionCallback dislikeCallback;

    /**
     * Defaults used when no usable width or height extra is given; explicit values are converted
     * from dp to pixels in the constructor.
     */
    private int expressWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int expressHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private VideoOption.AutoPlayPolicy autoPlayPolicy = VideoOption.AutoPlayPolicy.ALWAYS;

    public TapExpressNativeAd(Context context, TapAdNative tapAdNative, TapFeedAd feedAd, WMCustomNativeAdapter customAdapter, Map<String, Object> extra, Map<String, Object> options) {
        this.tapAdNative = tapAdNative;
        this.feedAd = feedAd;
        this.customAdapter = customAdapter;
        this.expressContainer = new FrameLayout(context);
        this.expressContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Any failure while reading extras or options is caught and only logged, so the ad is
        // still built, keeping whatever size and policy values were set before the failure.
        try {
            if (extra != null) {
                Object expressViewWidth = extra.get("ad_key_width");
                // A value that parses to 0 is treated as absent, leaving the MATCH_PARENT /
                // WRAP_CONTENT default in place.
                if (expressViewWidth != null && WMBidUtil.parseInt(String.valueOf(expressViewWidth)) != 0) {
                    expressWidth = dpToPx(context, WMBidUtil.parseInt(String.valueOf(expressViewWidth)));
                }
                Object expressViewHeight = extra.get("ad_key_height");
                if (expressViewHeight != null && WMBidUtil.parseInt(String.valueOf(expressViewHeight)) != 0) {
                    expressHeight = dpToPx(context, WMBidUtil.parseInt(String.valueOf(expressViewHeight)));
                }
            }
            if (options != null) {
                Object policy = options.get("autoPlayPolicy");
                // The cast makes a non-text policy value throw ClassCastException, which the
                // surrounding catch logs; an unrecognised string leaves the ALWAYS default.
                if (!TextUtils.isEmpty((CharSequence) policy)) {
                    if (policy.equals("WIFI")) {
                        autoPlayPolicy = VideoOption.AutoPlayPolicy.WIFI;
                    } else if (policy.equals("ALWAYS")) {
                        autoPlayPolicy = VideoOption.AutoPlayPolicy.ALWAYS;
                    } else if (policy.equals("NEVER")) {
                        // never adjusted to wifi
                        autoPlayPolicy = VideoOption.AutoPlayPolicy.WIFI;
                    }
                }
            }

        } catch (Exception e) {
            WMLogUtil.d(WMLogUtil.TAG, "expressViewWidth:" + e.getMessage());
        }
    }

    /**
     * Converts dp to pixels using the display density, adding 0.5 before truncation so positive
     * values round to nearest; at density 2.625, 100 dp gives 262.5 + 0.5 = 263.0, so 263 px.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getDesc() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public List<String> getImageUrlList() {
        return null;
    }

    @Override
    public List<WMImage> getImageList() {
        return null;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public String getCTAText() {
        return "";
    }

    /**
     * Maps the feed ad's image mode to the SDK's pattern code: mode 1 gives 2, mode 2 gives 4, and
     * any other mode or a missing ad gives 0.
     */
    @Override
    public int getAdPatternType() {
        if (feedAd != null) {
            if (feedAd.getImageMode() == 1) {
                return 2;
            } else if (feedAd.getImageMode() == 2) {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Maps the feed ad's interaction type: 1 stays 1, 2, 3 and 4 all become 2, anything else or a
     * missing ad yields 0.
     */
    @Override
    public int getInteractionType() {
        if (feedAd != null) {
            switch (feedAd.getInteractionType()) {
                case 1:
                    return 1;
                case 2:
                case 3:
                case 4:
                    return 2;
            }
        }
        return 0;
    }

    @Override
    public int getNetworkId() {
        if (customAdapter != null) {
            return customAdapter.getChannelId();
        }
        return 0;
    }

    @Override
    public boolean isExpressAd() {
        return true;
    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public Object getOriginNativeAdData() {
        return feedAd;
    }

    @Override
    public View getExpressAdView() {
        return expressContainer;
    }

    /**
     * Without a feed ad this returns silently, so no render success or failure callback is ever
     * raised and the express container stays empty.
     */
    @Override
    public void render() {
        if (feedAd == null) {
            return;
        }
        // The listener is attached before feedAd.render is called so that callbacks produced by
        // rendering find it already in place.
        feedAd.setExpressRenderListener(new TapFeedAd.ExpressRenderListener() {
            @Override
            public void onAdShow(View view) {
                WMLogUtil.d(WMLogUtil.TAG, "-------------onAdShow-----------:" + view);
            }

            @Override
            public void onAdClicked(View view) {
                WMLogUtil.d(WMLogUtil.TAG, "-------------onAdClicked-----------:" + view);
                // The click reaches the app-level listener only when both it and the adapter are
                // present, while the adapter hears about it whenever the adapter exists.
                if (interactionListener != null && customAdapter != null) {
                    interactionListener.onADClicked(customAdapter.getAdInFo(adData));
                }
                if (customAdapter != null) {
                    customAdapter.callNativeAdClick(adData);
                }
            }

            @Override
            public void onAdValidShow(View view) {
                WMLogUtil.d(WMLogUtil.TAG, "-------------onAdValidShow-----------:" + view);
                // A valid show is what counts as exposure here; the plain onAdShow above is only
                // logged.
                if (interactionListener != null && customAdapter != null) {
                    interactionListener.onADExposed(customAdapter.getAdInFo(adData));
                }
                if (customAdapter != null) {
                    customAdapter.callNativeAdShow(adData);
                }
            }

            @Override
            public void onAdClosed(View view) {
                WMLogUtil.d(WMLogUtil.TAG, "-------------onAdClosed-----------:" + view);
                // A close from the ad is reported as a dislike selection with index 0, reason
                // "tap" and the flag true.
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "tap", true);
                }
            }

            @Override
            public void onRenderSuccess(View view) {
                WMLogUtil.d(WMLogUtil.TAG, "-------------onRenderSuccess-----------:" + view);
                // The rendered view is put into the container only when a listener, an adapter and
                // a view are all present; if any is missing the container stays empty and no
                // success is reported. Clearing the container first keeps at most one rendered
                // child when rendering succeeds again.
                if (interactionListener != null && customAdapter != null && view != null) {
                    expressContainer.removeAllViews();
                    expressContainer.addView(view);
                    // The width and height passed on are read from the view just after it is
                    // added, before a layout pass has necessarily run.
                    interactionListener.onADRenderSuccess(customAdapter.getAdInFo(adData), expressContainer, view.getWidth(), view.getHeight());
                }

            }

            @Override
            public void onRenderFail(View view, TapFeedAd tapFeedAd, int code, String message) {
                WMLogUtil.d(WMLogUtil.TAG, "-------------onRenderFail-----------:" + code + ":" + message);
                if (interactionListener != null && customAdapter != null) {
                    // The message on the listener's error carries the network code and text, while
                    // the adapter gets its own error object built from the same code.
                    WindMillError error = WindMillError.ERROR_AD_ADAPTER_PLAY;
                    error.setMessage("code : " + code + " msg : " + message);
                    interactionListener.onADError(customAdapter.getAdInFo(adData), error);
                }
                if (customAdapter != null) {
                    customAdapter.callNativeAdShowError(adData, new WMAdapterError(code, "tpFeedAd onRenderFail:" + message));
                }
            }
        });
        // Size and autoplay policy come from the constructor; with no size extras this requests
        // MATCH_PARENT width and WRAP_CONTENT height.
        FeedOption feedOption = new FeedOption.Builder()
                .expressWidth(expressWidth)
                .expressHeight(expressHeight)
                .videoOption(new VideoOption.Builder()
                        .autoPlayPolicy(autoPlayPolicy)
                        .build())
                .build();
        feedAd.render(feedOption);
    }

    /**
     * Template ads arrive already rendered, so the asset-binding hooks here and below do nothing.
     */
    @Override
    public void bindMediaView(final Context context, final ViewGroup view) {
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViewList, int placeHolderResId) {
    }

    @Override
    public void bindViewForInteraction(Context context, View nativeADView, List<View> clickViews, List<View> creativeViews, View dislikeView) {
    }

    /**
     * Disposes the feed ad but keeps the reference, so later calls in this class still see a
     * non-null feedAd.
     */
    @Override
    public void destroy() {
        if (feedAd != null) {
            feedAd.dispose();
        }
    }

    /**
     * A null listener is ignored, so once set the listener cannot be cleared through this method;
     * setDislikeInteractionCallback below behaves the same way.
     */
    @Override
    public void setInteractionListener(NativeAdInteractionListener listener) {
        if (listener != null) {
            interactionListener = listener;
        }
    }

    @Override
    public void setDislikeInteractionCallback(Activity context, DislikeInteractionCallback callback) {
        if (callback != null) {
            dislikeCallback = callback;
        }
    }

    /**
     * Each call builds a new adapter listener and records it as the ad's current one. The app name
     * comes from the ad's compliance info, or an empty string when none is available, and is
     * passed in both name arguments of every download callback.
     */
    @Override
    public void setDownloadListener(final AppDownloadListener appDownloadListener) {
        if (feedAd != null) {
            ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
            final String appName = complianceInfo != null ? complianceInfo.getAppName() : "";
            TapAppDownloadListener dl = new TapAppDownloadListener() {
                // True only for the listener most recently registered for this feed ad; an
                // instance replaced by a later setDownloadListener call finds a different entry
                // and drops its events.
                private boolean isActiveDownload() {
                    return downloadListeners.get(feedAd) == this;
                }

                @Override
                public void onIdle() {
                    if (!isActiveDownload()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        appDownloadListener.onIdle();
                    }
                }

                @Override
                public void onUpdateDownloadProgress(int percent) {
                    if (!isActiveDownload()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        // Progress is reported against a fixed total of 100, with the network's
                        // percent as the current amount; 40 percent becomes (100, 40).
                        appDownloadListener.onDownloadActive(100, percent, appName, appName);
                    }
                }

                @Override
                public void onDownloadStart() {
                    if (!isActiveDownload()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        // Start is reported as an active download at 0 out of 100.
                        appDownloadListener.onDownloadActive(100, 0, appName, appName);
                    }
                }

                @Override
                public void onDownloadComplete() {
                    if (!isActiveDownload()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        appDownloadListener.onDownloadFinished(100, appName, appName);
                    }
                }

                @Override
                public void onDownloadError() {
                    if (!isActiveDownload()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        // Failure always reports fixed amounts of 100 and 50, whatever progress
                        // was reached.
                        appDownloadListener.onDownloadFailed(100, 50, appName, appName);
                    }
                }

                @Override
                public void onInstalled() {
                    if (!isActiveDownload()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        appDownloadListener.onInstalled(appName, appName);
                    }
                }
            };
            feedAd.setDownloadListener(dl);
            downloadListeners.put(feedAd, dl);
        }
    }


    /**
     * Each call replaces the feed ad's video listener with one bound to the given media listener;
     * a null media listener still registers a listener that only logs.
     */
    @Override
    public void setMediaListener(final NativeADMediaListener mediaListener) {
        if (feedAd != null) {
            feedAd.setVideoAdListener(new TapFeedAd.VideoAdListener() {
                @Override
                public void onVideoStart(TapFeedAd tapFeedAd) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onVideoStart---------");
                    if (mediaListener != null) {
                        mediaListener.onVideoStart();
                    }
                }

                @Override
                public void onVideoPause(TapFeedAd tapFeedAd) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onVideoPause---------");
                    if (mediaListener != null) {
                        mediaListener.onVideoPause();
                    }
                }

                @Override
                public void onVideoPrepared(TapFeedAd tapFeedAd) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onVideoPrepared---------");
                    // Preparation of the video is reported to the media listener as a load event.
                    if (mediaListener != null) {
                        mediaListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoError(TapFeedAd tapFeedAd, int code, String message) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onVideoError---------" + code + ":" + message);
                    if (mediaListener != null) {
                        WindMillError error = WindMillError.ERROR_AD_PLAY;
                        error.setMessage(code + ":" + message);
                        mediaListener.onVideoError(error);
                    }
                }

                @Override
                public void onVideoVolumeOpen(TapFeedAd tapFeedAd) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onVideoVolumeOpen---------");
                }

                @Override
                public void onVideoVolumeClose(TapFeedAd tapFeedAd) {
                    WMLogUtil.d(WMLogUtil.TAG, "-----------onVideoVolumeClose---------");
                }
            });
        }
    }

    @Override
    public void pauseVideo() {
        // Pausing acts on both the shared TapAdNative instance and this ad's own video, and
        // startVideo below mirrors it with resume and startVideoPlay.
        if (tapAdNative != null) {
            tapAdNative.pause();
        }
        if (feedAd != null) {
            feedAd.stopVideoPlay();
        }
    }

    @Override
    public void startVideo() {
        if (tapAdNative != null) {
            tapAdNative.resume();
        }
        if (feedAd != null) {
            feedAd.startVideoPlay();
        }
    }

    @Override
    public void connectAdToView(Activity context, WMNativeAdContainer view, final WMNativeAdRender render) {
        // do nothing
    }
}
