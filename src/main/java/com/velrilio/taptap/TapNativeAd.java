/*
 * Adapts one TapFeedAd to the host's self-rendered native ad type. Text, images and app compliance
 * details are read straight from the feed ad, and the SDK's image mode and interaction type are
 * translated into the host's integer codes. connectAdToView records the activity weakly and has a
 * render build, fill and insert a view. bindViewForInteraction registers views with the SDK and
 * relays clicks and valid exposures both to the host listener and to the custom adapter. A close
 * view reports a dislike and disposes the feed ad. adNative and activityRef are package-visible so
 * TapNativeAdapter can pause or resume the SDK for ads shown in a given activity.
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
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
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

public final class TapNativeAd extends WMNativeAdData {

    /**
     * Set by TapNativeAdapter to its own adNative, and read there again by pause and resume.
     */
    TapAdNative adNative;
    private TapFeedAd feedAd;
    private WMNativeAdData.NativeAdInteractionListener interactionListener;
    private DislikeInteractionCallback dislikeCallback;
    private WMCustomNativeAdapter adapter;
    /**
     * Holds this ad so the anonymous SDK listeners below can pass it on; inside them, this refers
     * to the listener.
     */
    private WMNativeAdData selfAd = this;
    /**
     * Set by connectAdToView. It is weak so the ad does not keep the activity alive, and it is
     * read by bindViewForInteraction and by TapNativeAdapter's pause and resume.
     */
    WeakReference<Activity> activityRef;

    /**
     * The only key ever stored is feedAd, so the map holds at most the latest download listener.
     * The weak key lets the entry go once the feed ad is unreachable.
     */
    private Map<TapFeedAd, TapAppDownloadListener> downloadListeners = new WeakHashMap<>();


    public TapNativeAd(TapAdNative adNative, TapFeedAd feedAd, WMCustomNativeAdapter adapter) {
        this.adNative = adNative;
        this.feedAd = feedAd;
        this.adapter = adapter;
    }

    @Override
    public View getExpressAdView() {
        return null;
    }

    @Override
    public boolean isExpressAd() {
        return false;
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }


    @Override
    public void setInteractionListener(WMNativeAdData.NativeAdInteractionListener interactionListener) {
        // A null argument is ignored, so an earlier listener stays in place.
        if (interactionListener != null) {
            this.interactionListener = interactionListener;
        }
    }

    @Override
    public String getTitle() {
        // Each text getter returns an empty string when there is no feed ad.
        return feedAd != null ? feedAd.getTitle() : "";
    }

    @Override
    public String getDesc() {

        return feedAd != null ? feedAd.getDescription() : "";
    }

    @Override
    public String getIconUrl() {

        return feedAd != null ? feedAd.getIconUrl() : "";
    }

    @Override
    public int getAdPatternType() {
        // Image mode 1 maps to 2, image mode 2 maps to 4, and any other mode, or no feed ad, maps
        // to 0. connectAdToView passes this value to render.createView.
        if (feedAd != null) {
            if (feedAd.getImageMode() == 1) {
                return 2;
            }
            if (feedAd.getImageMode() == 2) {
                return 4;
            }
        }
        return 0;
    }


    @Override
    public int getNetworkId() {
        // Falls back to 0 when no adapter was given.
        return adapter != null ? adapter.getChannelId() : 0;
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int logoResId) {
        // Only image mode 1 binds anything, and then only the first ImageView gets the first
        // image, with logoResId as both placeholder and error image. For example, three views and
        // two images fill just the first view; in other modes the views are left untouched.
        if (feedAd != null) {
            if (!imageViews.isEmpty() && feedAd.getImageMode() == 1) {
                if (feedAd.getImageInfoList() != null && feedAd.getImageInfoList().size() > 0) {
                    ImageInfo imageInfo = feedAd.getImageInfoList().get(0);
                    if (imageInfo != null) {
                        if (!TextUtils.isEmpty(imageInfo.imageUrl)) {
                            ImageManager.with(context).load(imageInfo.imageUrl).placeholder(logoResId).error(logoResId)
                                    .into(imageViews.get(0));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaLayout) {
        if (feedAd != null && mediaLayout != null) {
            // The SDK's ad view is what gets placed into mediaLayout.
            View videoView = feedAd.getAdView();

            if (videoView != null) {

                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                // When the SDK view has no layout params, it is given full width and content
                // height.
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // A view that still has a parent cannot be added elsewhere, so it is first
                // detached from any ViewGroup parent.
                if (videoView.getParent() != null && videoView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) videoView.getParent()).removeView(videoView);
                }
                // mediaLayout is cleared and filled only when the view is now detached; a parent
                // that is not a ViewGroup leaves it where it was.
                if (videoView.getParent() == null) {
                    mediaLayout.removeAllViews();
                    mediaLayout.addView(videoView, layoutParams);
                }
            }
        }
    }

    @Override
    public void setMediaListener(NativeADMediaListener mediaListener) {

    }

    @Override
    public void bindViewForInteraction(Context context, View containerView, List<View> clickViews, List<View> creativeViews, View closeView) {
        if (feedAd != null) {
            // Prefers the activity stored by connectAdToView while it is still alive, then the
            // given context if it is an Activity; otherwise the SDK receives null.
            Activity activity = null;
            if (activityRef != null && activityRef.get() != null) {
                context = activityRef.get();
                activity = (Activity) context;
            } else if (context instanceof Activity) {
                activity = (Activity) context;
            }
            // containerView must be a ViewGroup for this cast. Both click callbacks below do the
            // same thing: notify the host listener with the adapter's ad info, then report the
            // click to the adapter.
            feedAd.registerViewForInteraction(activity, (ViewGroup) containerView, clickViews,creativeViews, null, null, null, new TapFeedAd.AdInteractionListener() {

                @Override
                public void onAdCreativeClick(View view, TapFeedAd ad) {
                    if (interactionListener != null && adapter != null)
                        interactionListener.onADClicked(adapter.getAdInFo(selfAd));
                    if (ad != null) {
                        WMLogUtil.d(WMLogUtil.TAG, "onAdCreativeClick:" + ad.getTitle());
                    }
                    if (adapter != null) {
                        adapter.callNativeAdClick(selfAd);
                    }
                }

                @Override
                public void onAdShow(TapFeedAd ad) {

                }

                @Override
                public void onAdValidView(TapFeedAd ad) {
                    // Exposure is reported on the SDK's valid-view callback; onAdShow and
                    // onDistinctAdShow do nothing.
                    if (interactionListener != null && adapter != null)
                        interactionListener.onADExposed(adapter.getAdInFo(selfAd));
                    if (ad != null) {
                        WMLogUtil.d(WMLogUtil.TAG, "onAdShow:" + ad.getTitle());
                    }
                    if (adapter != null) {
                        adapter.callNativeAdShow(selfAd);
                    }

                }

                @Override
                public void onDistinctAdShow(TapFeedAd tapFeedAd) {

                }

                @Override
                public void onAdClicked(View view, TapFeedAd ad) {
                    if (interactionListener != null && adapter != null)
                        interactionListener.onADClicked(adapter.getAdInFo(selfAd));
                    if (ad != null) {
                        WMLogUtil.d(WMLogUtil.TAG, "onAdClicked:" + ad.getTitle());
                    }
                    if (adapter != null) {
                        adapter.callNativeAdClick(selfAd);
                    }
                }
            });
            if (closeView != null) {
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dislike is reported with fixed arguments before the feed ad is
                        // disposed. The ad's view is not removed here.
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
    public void connectAdToView(Activity activity, WMNativeAdContainer container, WMNativeAdRender render) {
        // The activity is recorded even when no render is given, so bindViewForInteraction and the
        // loader's pause and resume can still use it.
        activityRef = new WeakReference<>(activity);
        if (render != null) {
            // The pattern type picks the layout, the render fills it from this ad, and the result
            // replaces whatever the container held.
            View adView = render.createView(activity, getAdPatternType());
            render.renderAdView(adView, this);
            if (container != null) {
                container.removeAllViews();
                container.addView(adView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public void setDislikeInteractionCallback(Activity activity, WMNativeAdData.DislikeInteractionCallback dislikeInteractionCallback) {
        // A null callback is ignored, so an earlier one stays in place.
        if (dislikeInteractionCallback != null) {
            dislikeCallback = dislikeInteractionCallback;
        }
    }

    @Override
    public List<WMImage> getImageList() {
        // Returns null when there is no feed ad or its image list is null or empty. Otherwise it
        // returns one entry per non-null ImageInfo, so an image list of [null, null] gives an
        // empty list rather than null.
        if (feedAd != null) {
            List<ImageInfo> imageInfos = feedAd.getImageInfoList();
            if (imageInfos != null && imageInfos.size() > 0) {
                List<WMImage> wmImages = new ArrayList<>();
                for (int i = 0; i < imageInfos.size(); i++) {
                    final ImageInfo imageInfo = imageInfos.get(i);
                    if (imageInfo != null) {
                        // Each image reads its URL and size from the SDK object on every call, and
                        // isValid returns true even for an empty URL.
                        WMImage wmImage = new WMImage() {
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
                        };
                        wmImages.add(wmImage);
                    }
                }
                return wmImages;
            }
        }
        return null;
    }

    @Override
    public List<String> getImageUrlList() {
        // Unlike getImageList, entries with an empty URL are dropped as well, so the result can be
        // an empty list.
        if (feedAd != null) {
            List<ImageInfo> imageInfos = feedAd.getImageInfoList();
            if (imageInfos != null && imageInfos.size() > 0) {
                List<String> images = new ArrayList<>();
                for (int i = 0; i < imageInfos.size(); i++) {
                    final ImageInfo imageInfo = imageInfos.get(i);
                    if (imageInfo != null && !TextUtils.isEmpty(imageInfo.imageUrl)) {
                        images.add(imageInfo.imageUrl);
                    }
                }
                return images;
            }
        }
        return null;
    }

    @Override
    public void setDownloadListener(final AppDownloadListener appDownloadListener) {
        if (feedAd != null) {
            // The app name is used for both name arguments in every forwarded event, and is an
            // empty string when there is no compliance info.
            ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
            final String appName = complianceInfo != null ? complianceInfo.getAppName() : "";
            // A new SDK listener is built on every call. Storing it in downloadListeners below
            // silences any older listener that the SDK might still call.
            TapAppDownloadListener downloadListener = new TapAppDownloadListener() {
                // Only the most recently registered listener for this ad forwards events
                private boolean isCurrent() {
                    return downloadListeners.get(feedAd) == this;
                }

                @Override
                public void onIdle() {
                    if (!isCurrent()) return;
                    if (appDownloadListener != null) {
                        appDownloadListener.onIdle();
                    }
                }

                @Override
                public void onDownloadStart() {
                    if (!isCurrent()) return;

                    if (appDownloadListener != null) {
                        // Download start is reported as activity with the second argument 0 and
                        // the fixed first argument 100.
                        appDownloadListener.onDownloadActive(100,0,appName,appName);
                    }
                }

                @Override
                public void onDownloadComplete() {
                    if (!isCurrent()) return;

                    if (appDownloadListener != null) {
                        appDownloadListener.onDownloadFinished(100,appName,appName);
                    }
                }

                @Override
                public void onDownloadError() {
                    if (!isCurrent()) return;

                    if (appDownloadListener != null) {
                        // The numeric arguments are fixed values, passed the same way on every
                        // error.
                        appDownloadListener.onDownloadFailed(100,50,appName,appName);
                    }
                }

                @Override
                public void onInstalled() {
                    if (!isCurrent()) return;
                    if (appDownloadListener != null) {
                        appDownloadListener.onInstalled(appName,appName);
                    }
                }

                @Override
                public void onUpdateDownloadProgress(int percent) {
                    if (!isCurrent()) return;
                    if (appDownloadListener != null) {
                        // The SDK's percent is passed through unchanged as the second argument.
                        appDownloadListener.onDownloadActive(100,percent,appName,appName);
                    }
                }
            };

            // The listener is stored after it is set on the feed ad; isCurrent compares against
            // this stored entry.
            feedAd.setDownloadListener(downloadListener);
            downloadListeners.put(feedAd, downloadListener);
        }

    }

    @Override
    public boolean isNativeDrawAd() {
        return false;
    }

    @Override
    public String getCTAText() {
        // Every ad returns the same fixed label, whatever its content.
        return "查看详情";
    }

    @Override
    public int getInteractionType() {
        if (feedAd != null) {
            // SDK type 1 maps to 1, types 2, 3 and 4 map to 2, and any other type, or no feed ad,
            // maps to 0.
            int type = feedAd.getInteractionType();
            if (type == 1) {
                return 1;
            } else if (type == 2 || type == 3 || type == 4) {
                return 2;
            }
            return 0;
        }
        return 0;
    }

    @Override
    public AppInfo getAppInfo() {
        if (feedAd != null) {
            final ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
            if (complianceInfo != null) {
                // App name, version, developer, privacy, permission and function-description URLs
                // come from the compliance info; the 0L and the two empty strings fill positions
                // it does not supply.
                return new WMNativePrivacyInfo(
                        complianceInfo.getAppName(),
                        complianceInfo.getAppVersion(),
                        0L,
                        "",
                        complianceInfo.getDeveloperName(),
                        complianceInfo.getPrivacyUrl(),
                        "",
                        complianceInfo.getPermissionUrl(),
                        complianceInfo.getFunctionDescUrl()
                );
            }
        }
        return null;
    }

    @Override
    public void render() {

    }


    @Override
    public void destroy() {

        // Only the feed ad is disposed here. adNative belongs to the loading adapter and is
        // disposed by its destroy.
        if (feedAd != null) {
            feedAd.dispose();
        }
    }

    @Override
    public void pauseVideo() {
        // Pauses the shared adNative as well as this ad's video, so other ads holding the same
        // adNative are affected too.
        if (adNative != null) {
            adNative.pause();
        }
        if (feedAd != null) {
            feedAd.stopVideoPlay();
        }
    }

    @Override
    public void startVideo() {
        // Mirrors pauseVideo: resumes the shared adNative, then restarts this ad's video.
        if (adNative != null) {
            adNative.resume();
        }
        if (feedAd != null) {
            feedAd.startVideoPlay();
        }
    }

    @Override
    public Object getOriginNativeAdData() {
        // TapNativeAdapter casts this to TapFeedAd to send win and loss notices.
        return feedAd;
    }
}
