/*
 * Adapts a TapFeedAd loaded by a TapAdNative to the WMNativeAdData interface, so the host SDK
 * reads its title, description, icon, images and compliance info through common getters.
 * connectAdToView records the activity weakly, has the supplied renderer build a view and passes
 * this object to renderAdView. bindViewForInteraction registers the ad's exposure and click
 * callbacks, which are forwarded to the listener set by setInteractionListener, and wires the
 * dislike view to the dislike callback. Download events are relayed by setDownloadListener. resume
 * and pause reach the TapAdNative only for the activity remembered by connectAdToView.
 */
package com.velrilio.taptap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.czhj.sdk.common.utils.ImageManager;
import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAppDownloadListener;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.velrilio.sdk.base.WMLogUtil;
import com.velrilio.sdk.natives.WMImage;
import com.velrilio.sdk.natives.WMNativeAdContainer;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdRender;
import com.velrilio.sdk.natives.WMNativePrivacyInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class TapNativeAdWrapper extends WMNativeAdData {
    private TapAdNative adNative;
    private TapFeedAd feedAd;
    /**
     * Set only by setInteractionListener with a non-null value and cleared in destroy; the feed
     * ad's exposure and click callbacks are forwarded to it.
     */
    private NativeAdInteractionListener interactionListener;
    private int networkId;
    /**
     * Filled by connectAdToView and held weakly so the wrapper does not keep the activity alive;
     * bindViewForInteraction falls back to it, and resume and pause compare against it.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Maps the feed ad to the download listener most recently given to it; each listener checks
     * this entry, so one replaced by a later setDownloadListener call stops forwarding events.
     */
    private Map<TapFeedAd, TapAppDownloadListener> downloadListeners = new WeakHashMap<>();
    private WMNativeAdData.DislikeInteractionCallback dislikeCallback;


    public TapNativeAdWrapper(TapAdNative adNative, TapFeedAd feedAd, int networkId) {
        this.adNative = adNative;
        this.feedAd = feedAd;
        this.networkId = networkId;
    }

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

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public boolean isExpressAd() {
        return false;
    }

    @Override
    public String getTitle() {
        if (feedAd != null) {
            return feedAd.getTitle();
        } else {
            return "";
        }
    }

    @Override
    public String getDesc() {
        if (feedAd != null) {
            return feedAd.getDescription();
        } else {
            return "";
        }
    }

    @Override
    public String getIconUrl() {
        if (feedAd != null) {
            return feedAd.getIconUrl();
        } else {
            return "";
        }
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    /**
     * The call-to-action label is a fixed string and is not read from the ad.
     */
    @Override
    public String getCTAText() {
        return "获取详情";
    }

    @Override
    public int getInteractionType() {
        // Ad type 1 stays 1, types 2, 3 and 4 all become 2, and anything else, such as 5, or a
        // missing ad gives 0.
        if (feedAd != null) {
            int interactionType = feedAd.getInteractionType();
            if (interactionType == 1) {
                return 1;
            } else if (interactionType == 2 || interactionType == 3 || interactionType == 4) {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public void render() {

    }

    @Override
    public WMNativeAdData.AppInfo getAppInfo() {
        if (feedAd != null) {
            ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
            if (complianceInfo != null) {
                // Values the compliance info has no source for are passed as 0 or empty strings;
                // null is returned when there is no ad or no compliance info.
                return new WMNativePrivacyInfo(complianceInfo.getAppName(), complianceInfo.getAppVersion(), 0, "", complianceInfo.getDeveloperName(), complianceInfo.getPrivacyUrl(), "", complianceInfo.getPermissionUrl(), complianceInfo.getFunctionDescUrl());
            }
        }
        return null;
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> list, int placeHolderResId) {
        // Only the first image view is filled, and only in image mode 1 when the first entry has a
        // non-empty URL; other modes leave the views untouched. The placeholder is used for both
        // loading and error.
        if (feedAd != null && !list.isEmpty()) {
            if (feedAd.getImageMode() == 1 && feedAd.getImageInfoList() != null && feedAd.getImageInfoList().size() > 0) {
                ImageInfo image = feedAd.getImageInfoList().get(0);
                if (image != null && !TextUtils.isEmpty(image.imageUrl)) {
                    ImageManager.with(context).load(image.imageUrl).placeholder(placeHolderResId).error(placeHolderResId).into(list.get(0));
                }
            }
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup viewGroup) {
        if (feedAd != null && viewGroup != null) {
            // Moves the ad's own view into viewGroup, giving it full width and wrapped height when
            // it has no layout params of its own.
            View adView = feedAd.getAdView();
            if (adView != null) {
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // A View can have only one parent, so it is detached from any previous one;
                // otherwise addView would throw IllegalStateException.
                if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // Adds only after the detach succeeded, clearing viewGroup first so the ad view
                // becomes its only child.
                if (adView.getParent() == null) {
                    viewGroup.removeAllViews();
                    viewGroup.addView(adView, layoutParams);
                }
            }
        }
    }

    @Override
    public void bindViewForInteraction(Context context, View container, List<View> clickViews, List<View> creativeClicks, View dislikeView) {
        // The context is used when it is an Activity, otherwise the activity stored by
        // connectAdToView; if neither is available, null is passed on.
        Activity activity = null;
        if (feedAd != null) {
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (activityRef != null && activityRef.get() != null) {
                activity = activityRef.get();
            }
            feedAd.registerViewForInteraction(activity, (ViewGroup) container, clickViews,
                    creativeClicks, null, null, null,
                    new TapFeedAd.AdInteractionListener() {
                        @Override
                        public void onAdShow(TapFeedAd model) {
                        }

                        // Exposure is reported from the valid-view callback, while onAdShow and
                        // onDistinctAdShow do nothing; the log text still reads onAdShow.
                        @Override
                        public void onAdValidView(TapFeedAd model) {
                            if (interactionListener != null) {
                                interactionListener.onADExposed(null);
                            }
                            if (model != null) {
                                WMLogUtil.d(WMLogUtil.TAG, "onAdShow:" + model.getTitle());
                            }
                        }

                        @Override
                        public void onDistinctAdShow(TapFeedAd model) {
                        }

                        @Override
                        public void onAdClicked(View view, TapFeedAd model) {
                            if (interactionListener != null) {
                                interactionListener.onADClicked(null);
                            }
                            if (model != null) {
                                WMLogUtil.d(WMLogUtil.TAG, "onAdClicked:" + model.getTitle());
                            }
                        }

                        // A creative click is reported to the listener the same way as an ordinary
                        // click.
                        @Override
                        public void onAdCreativeClick(View view, TapFeedAd model) {
                            if (interactionListener != null) {
                                interactionListener.onADClicked(null);
                            }
                            if (model != null) {
                                WMLogUtil.d(WMLogUtil.TAG, "onAdCreativeClick:" + model.getTitle());
                            }
                        }
                    });
            // Tapping the dislike view reports a selection with index 0 and the name "tap", then
            // disposes the feed ad.
            if (dislikeView != null) {
                dislikeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dislikeCallback != null) {
                            dislikeCallback.onSelected(0, "tap", true);
                        }
                        if (feedAd != null) {
                            feedAd.dispose();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void connectAdToView(Activity activity, WMNativeAdContainer adContainer, WMNativeAdRender nativeAdRender) {
        // Stored before rendering so that later bindViewForInteraction, resume and pause calls can
        // use this activity; it is recorded even when no renderer is given.
        activityRef = new WeakReference<>(activity);
        if (nativeAdRender != null) {
            View adView = nativeAdRender.createView(activity, getAdPatternType());
            nativeAdRender.renderAdView(adView, this);
            // The container is emptied so the rendered view is its only child, laid out at full
            // width and wrapped height.
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public void setInteractionListener(NativeAdInteractionListener nativeAdInteractionListener) {
        // A null argument is ignored, so any earlier listener stays in place.
        if (nativeAdInteractionListener != null) {
            interactionListener = nativeAdInteractionListener;
        }
    }

    @Override
    public void setMediaListener(NativeADMediaListener nativeADMediaListener) {

    }

    @Override
    public void destroy() {
        if (feedAd != null) {
            feedAd.dispose();
        }

        if (interactionListener != null) {
            interactionListener = null;
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener appDownloadListener) {
        if (feedAd != null) {
            // Falls back to an empty name when the ad has no compliance info; the same name is
            // passed twice in every forwarded event.
            String appName = "";
            ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
            if (complianceInfo != null) {
                appName = complianceInfo.getAppName();
            }
            String finalAppName = appName;
            // Each call builds a new listener that captures the given appDownloadListener, so
            // listeners set earlier are silenced through isCurrent rather than removed.
            TapAppDownloadListener downloadListener = new TapAppDownloadListener() {
                // Only the listener most recently registered for this ad forwards events
                private boolean isCurrent() {
                    return downloadListeners.get(feedAd) == this;
                }

                @Override
                public void onDownloadStart() {
                    if (!isCurrent()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        // Start is reported as active with progress 0, while updates pass the ad's
                        // own value, e.g. onUpdateDownloadProgress(40) becomes
                        // onDownloadActive(100, 40, name, name).
                        appDownloadListener.onDownloadActive(100, 0, finalAppName, finalAppName);
                    }
                }

                @Override
                public void onUpdateDownloadProgress(int progress) {
                    if (!isCurrent()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        appDownloadListener.onDownloadActive(100, progress, finalAppName, finalAppName);
                    }
                }

                @Override
                public void onDownloadError() {
                    if (!isCurrent()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        // Errors are reported with fixed values 100 and 50; nothing from the ad
                        // describes the failure.
                        appDownloadListener.onDownloadFailed(100, 50, finalAppName, finalAppName);
                    }
                }

                @Override
                public void onDownloadComplete() {
                    if (!isCurrent()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        appDownloadListener.onDownloadFinished(100, finalAppName, finalAppName);
                    }
                }

                @Override
                public void onInstalled() {
                    if (!isCurrent()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        appDownloadListener.onInstalled(finalAppName, finalAppName);
                    }
                }


                @Override
                public void onIdle() {
                    if (!isCurrent()) {
                        return;
                    }
                    if (appDownloadListener != null) {
                        appDownloadListener.onIdle();
                    }
                }
            };
            feedAd.setDownloadListener(downloadListener);
            // The map entry is what isCurrent compares against, so it must name this listener
            // before its events are forwarded.
            downloadListeners.put(feedAd, downloadListener);
        }
    }

    @Override
    public List<WMImage> getImageList() {
        // Returns null when there is no ad or the ad has no images, but an empty list if every
        // entry is null.
        if (feedAd != null) {
            List<ImageInfo> imageInfoList = feedAd.getImageInfoList();
            if (imageInfoList != null && imageInfoList.size() > 0) {
                List<WMImage> imageList = new ArrayList<>();
                for (int i = 0; i < imageInfoList.size(); i++) {
                    ImageInfo imageInfo = imageInfoList.get(i);
                    if (imageInfo != null) {
                        // Each wrapper reads the captured ImageInfo on every call and reports
                        // itself valid without checking the URL or size.
                        imageList.add(new WMImage() {
                            @Override
                            public boolean isValid() {
                                return true;
                            }

                            @Override
                            public String getImageUrl() {
                                return imageInfo.imageUrl;
                            }

                            @Override
                            public int getWidth() {
                                return imageInfo.width;
                            }

                            @Override
                            public int getHeight() {
                                return imageInfo.height;
                            }
                        });
                    }
                }
                return imageList;
            }
        }
        return null;
    }

    @Override
    public List<String> getImageUrlList() {
        // Null entries and empty URLs are skipped, e.g. entries [a, null, ""] give [a]; null comes
        // back only when there is no ad or no images.
        if (feedAd != null) {
            List<ImageInfo> imageInfoList = feedAd.getImageInfoList();
            if (imageInfoList != null && imageInfoList.size() > 0) {
                List<String> imageList = new ArrayList<>();
                for (int i = 0; i < imageInfoList.size(); i++) {
                    ImageInfo imageInfo = imageInfoList.get(i);
                    if (imageInfo != null && !TextUtils.isEmpty(imageInfo.imageUrl)) {
                        imageList.add(imageInfo.imageUrl);
                    }
                }
                return imageList;
            }
        }

        return null;
    }

    @Override
    public View getExpressAdView() {
        return null;
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback dislikeInteractionCallback) {
        if (dislikeInteractionCallback != null) {
            dislikeCallback = dislikeInteractionCallback;
        }
    }

    @Override
    public int getNetworkId() {
        return networkId;
    }

    @Override
    public Object getOriginNativeAdData() {
        // Hands out the underlying TapFeedAd itself for callers that need SDK-specific access.
        return feedAd;
    }

    public void resume(Activity activity) {
        WMLogUtil.d(WMLogUtil.TAG, "---------resume----------");
        // Forwards only when the given activity equals the one from connectAdToView, so before
        // that call, or for another activity, nothing is resumed.
        if (activityRef != null && activity.equals(activityRef.get()) && adNative != null) {
            adNative.resume();
        }
    }

    public void pause(Activity activity) {
        WMLogUtil.d(WMLogUtil.TAG, "---------pause----------");
        // Uses the same activity match as resume, so pause and resume reach the TapAdNative for
        // the same activity only.
        if (activityRef != null && activity.equals(activityRef.get()) && adNative != null) {
            adNative.pause();
        }
    }
}
